/*
 * Plays a game's match video next to a TimelinePainter timeline that shows the game's actions. The
 * timeline's action listener triggers a rebuild, and its play listener previews one action.
 * onEventsFiltered rebuilds the list from the pinned video events plus the actions that pass the
 * filter element, sorted by position. Pinning and unpinning update both the database and the
 * in-memory videoData, then rebuild the timeline. VideoTimer reschedules itself every second to
 * move the timeline cursor to the game time that matches the player position, and loadData must
 * run first because it creates the timeline the other handlers use.
 */
package de.dortaria.gui.windows;

import de.dortaria.actions.TAction;
import de.dortaria.beans.TConfiguration;
import de.dortaria.beans.TGame;
import de.dortaria.beans.TVideoData;
import de.dortaria.gui.ErrorHandlerUI;
import de.dortaria.gui.components.TimelinePainter;
import de.dortaria.gui.uidefinitions.VideoWindowUI;
import de.dortaria.netcasting.ActionListener;
import de.dortaria.netcasting.DBManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.ResourceBundle;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Shell;
import org.freedesktop.gstreamer.Element;
import org.freedesktop.gstreamer.Pipeline;
import org.freedesktop.gstreamer.State;

public class VideoWindow extends VideoWindowUI {

	TGame game;
	DBManager dbManager;
	Pipeline pipeline;
	Element filesource;
	Element volume;
	TVideoData videoData;
	TimelinePainter timeline;
	
	public VideoWindow(Shell parent, ResourceBundle resources, 
			DBManager dbManager, TGame game, TVideoData videoData) {
		super(parent, resources);
		this.game = game;
		this.dbManager = dbManager;
		this.videoData = videoData;
	}
	
	@Override
	public void loadData() throws Exception {
		
		//Prépare le tracé vectoriel
		timeline = new TimelinePainter(timelinePanel, this, dbManager, game, videoData);
		timelinePanel.addPaintListener(timeline);
		timelinePanel.addMouseListener(timeline);
		timelinePanel.addMouseMoveListener(timeline);
		timelinePanel.addControlListener(timeline);
		// Any action event from the timeline just rebuilds the list; the action argument is
		// ignored.
		timeline.setActionListener(new ActionListener() {
			@Override
			public void actionOccured(TAction action) {
				onEventsFiltered();
			}
		});
		timeline.setPlayListener(new ActionListener() {

			@Override
			public void actionOccured(TAction action) {
				onPreviewEvent(action);
			}
			
		});
		
		//Charge l'élément de filtrage
		filterElement.loadData(game);
		
		filterElement.setSelection(false);
		
		//Charge le fichier vidéo
		videoPlayer.loadData(videoData);
		// videoData is dereferenced here, so this window needs a non-null TVideoData from the
		// start.
		videoPlayer.playFile(videoData.getVideoFileName(), State.PAUSED);
		
		// The first list is built before the timer starts, so the timer's first tick has actions
		// to draw against.
		onEventsFiltered();
		
		//Démarre le timer d'affichage de la video
		new VideoTimer().run();
	}

	@Override
	protected void onClose() {
		if(this.messageBox(resources.getString("Main.CloseConfirm"), 
				SWT.YES | SWT.NO | SWT.ICON_QUESTION) == SWT.YES) {
			videoPlayer.stop();
			shell.dispose();
		}
	}

	@Override
	protected void onOpenVideo() {
		// The dialog works on the current videoData. When saved, it returns that object, or a
		// newly created one if there was none.
		VideoSelectWindow dialog = new VideoSelectWindow(shell, resources, game, dbManager, videoData);
		if(dialog.open()) {
			videoData = dialog.getResult();
			videoData.analyseGame(game);
			videoPlayer.playFile(videoData.getVideoFileName(), State.PAUSED);
			onEventsFiltered();
		}
	}

	@Override
	protected void onExportVideo() {
		try {
			//Liste des actions a exporter
			List<TAction> actions = new ArrayList<TAction>();
			// Pinned events come first, then filtered actions not already in the list. contains
			// relies on TAction equality, so an action both pinned and filtered is exported once.
			actions.addAll(videoData.getVideoEvents().keySet());
			
			//Ajout les actions du filtrages qui ne sont pas
			//déja présents
			List<TAction> filtered = filterElement.filter(game, game.getActions());
			Iterator<TAction> it = filtered.iterator();
			while(it.hasNext()) {
				TAction action = it.next();
				if(!actions.contains(action)) {
					actions.add(action);
				}
			}
			
			//Si il y a des videos a exporter
			if(!actions.isEmpty()) {
				//Demande le dossier et le format a appliquer
				VideoExportWindow dialog = new VideoExportWindow(shell, resources, game, videoData, actions);
				dialog.open();
			}
		} catch(Exception e) {
			new ErrorHandlerUI(shell, e, 
					resources.getString("Error.VideoSystem")).process();
		}
	}

	@Override
	protected void onEventsFiltered() {
		List<TAction> actions = new ArrayList<TAction>();
		actions.addAll(videoData.getVideoEvents().keySet());
		
		List<TAction> filtered = filterElement.filter(game, game.getActions());
		Iterator<TAction> it = filtered.iterator();
		while(it.hasNext()) {
			TAction action = it.next();
			if(!actions.contains(action)) {
				actions.add(action);
			}
		}
		
		//Order actions according to position
		Collections.sort(actions, new Comparator() {
			@Override
			public int compare(Object o0, Object o1) {
				// Comparing explicitly rather than subtracting avoids squeezing a long difference
				// into an int result. Positions 30 and 10 give 1.
				long pos0 = ((TAction)o0).getPosition();
				if( pos0 > ((TAction)o1).getPosition() ) {
					return 1;
				} else if( pos0 < ((TAction)o1).getPosition() ) {
					return -1;
				} else {
					return 0;
				}
			}
			
		});
		
		// The selection is cleared because the previously selected action may no longer be in the
		// new list.
		timeline.setSelectedAction(null);
		timeline.setActions(actions);
		timelinePanel.redraw();
	}

	/**
	 * Seeks to the action's offset in the video and plays until offset plus the "video_adjustment"
	 * setting. With an offset of 300 and an adjustment of 10, it plays from 300 to 310 in the
	 * player's position units.
	 */
	protected void onPreviewEvent(TAction action) {
		//Get the video offset of the action
		long offset = videoData.getActionOffset(action);
		
		//Render the action and position the video
		timeline.setSelectedAction(action);
		videoPlayer.setPosition(offset);
		videoPlayer.setStopPoint(offset + 
				TConfiguration.getInstance().getInt("video_adjustment"));
		videoPlayer.setState(State.PLAYING);
	}

	@Override
	protected void onPinAll() {
		if(messageBox(resources.getString("Video.Confirm"), 
				SWT.YES | SWT.NO | SWT.ICON_QUESTION) != SWT.YES) return;
		try {
			
			List<TAction> filtered = filterElement.filter(game, game.getActions());
			Iterator<TAction> it = filtered.iterator();
			while(it.hasNext()) {
				TAction action = it.next();
				// Only actions not already pinned are added, each with 0. The database is written
				// before memory, so a failure stops before the failing action is added in memory.
				if(!videoData.isPinned(action)) {
					dbManager.addVideoEvent(action, 0);
					videoData.addEvent(action, 0);
				}
			}
			
		} catch(Exception e) {
			new ErrorHandlerUI(shell, e, resources.getString("Error.Video")).process();
		}
		// The list is rebuilt even after an error, so actions pinned before the failure still
		// appear.
		onEventsFiltered();		
	}

	@Override
	protected void onUnpinAll() {
		if(messageBox(resources.getString("Video.Confirm"), 
				SWT.YES | SWT.NO | SWT.ICON_QUESTION) != SWT.YES) return;
		
		//Make a copy of the list to avoid concurrent modification
		List<TAction> actions = new ArrayList<TAction>();
		actions.addAll(videoData.getVideoEvents().keySet());
		
		try {
			for(TAction action : actions) {
				// The database delete comes before the in-memory delete. If it throws, that action
				// stays pinned in videoData, while earlier ones remain deleted.
				dbManager.deleteVideoEvent(action);
				videoData.deleteEvent(action);
			}
		} catch(Exception e) {
			new ErrorHandlerUI(shell, e, resources.getString("Error.Video")).process();
		}
		onEventsFiltered();
	}
	
	/**
	 * Runs on the UI thread through display.timerExec and stops rescheduling once the shell is
	 * disposed.
	 */
	class VideoTimer implements Runnable {
		public void run() {
			if(shell.isDisposed()) {
				return;
			}
			//Requiere el tiempo de juego respecto a la posicion del video
		    long seconds = VideoWindow.this.videoPlayer.getPosition();
		    // The player position is turned into game time through videoData, which uses the
		    // marked video points.
		    seconds = VideoWindow.this.videoData.getTimeOffset(seconds);
		    timeline.setSeconds(seconds);
		    
		    VideoWindow.this.timelinePanel.redraw();
		    // Reschedules itself 1000 ms later, so the cursor updates about once a second.
		    VideoWindow.this.display.timerExec(1000, this);
		}
	}
}
