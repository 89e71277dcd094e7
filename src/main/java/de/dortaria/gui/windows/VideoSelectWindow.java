/*
 * Lets the user pick a match video, mark its tip-off and half-time positions, and save those marks
 * for the game. loadData shows any existing TVideoData with the player paused, and onChoose loads
 * a new file and starts playing it. onMark pauses playback and, after confirmation, records the
 * player position into videoData, creating it on the first mark. onSave stores it through
 * DBManager and closes with a positive result, which the caller reads through getResult.
 */
package de.dortaria.gui.windows;

import de.dortaria.beans.TGame;
import de.dortaria.beans.TVideoData;
import de.dortaria.gui.ErrorHandlerUI;
import de.dortaria.gui.uidefinitions.VideoSelectWindowUI;
import de.dortaria.netcasting.DBManager;

import java.util.ResourceBundle;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Shell;
import org.freedesktop.gstreamer.State;

public class VideoSelectWindow extends VideoSelectWindowUI {

	TGame game;
	DBManager dbManager;
	/**
	 * This may be null until the first confirmed mark; onMark creates it, and onSave refuses to
	 * save while it is null.
	 */
	TVideoData videoData;
	
	public VideoSelectWindow(Shell parent, ResourceBundle resources, 
			TGame game, DBManager dbManager, TVideoData videoData) {
		super(parent, resources);
		this.game = game;
		this.dbManager = dbManager;
		this.videoData = videoData;
	}
	
	@Override
	public void loadData() throws Exception {
		
		// The player receives videoData before the null check, so it is given null when no video
		// has been set yet.
		videoPlayer.loadData(videoData);
		
		if(videoData != null) {
			videoFileLocation.setText(videoData.getVideoFileName());
			videoPlayer.playFile(videoData.getVideoFileName(), State.PAUSED);
			// Seconds are shown as mm:ss, so 125 becomes "02:05" and 6000 becomes "100:00".
			tipoffPoint.setText(String.format("%02d:%02d", 
					videoData.getTipoffSeconds() / 60, videoData.getTipoffSeconds() % 60));
		} else {
			tipoffPoint.setText("--:--");
		}
		// A half-time of zero or less counts as unset, while a tip-off is shown even when it is 0.
		if(videoData == null || videoData.getHalftimeSeconds() <= 0) {
			halftimePoint.setText("--:--");
		} else {
			halftimePoint.setText(String.format("%02d:%02d", 
					videoData.getHalftimeSeconds() / 60, videoData.getHalftimeSeconds() % 60));
		}
	}

	@Override
	protected void onChoose() {
		//On demande à l'utilisateur le nom du fichier joint à la rencontre
		FileDialog fd = new FileDialog(shell, SWT.OPEN);
		fd.setText(resources.getString("Video.SelectTitle") );
	    // The first filter matches common video extensions and the second, "*", shows every file.
	    String[] filterExt = { "*.avi;*.mp4;*.asf;*.wmv;*.mpg;*.mov", "*" };
	    fd.setFilterExtensions(filterExt);
	    String[] filterNames = {resources.getString("Video.Files1"), resources.getString("Start.Files3")};
	    fd.setFilterNames(filterNames);
	    String selected = fd.open();
	    if(selected != null) {
	    	this.videoFileLocation.setText(selected);
	    	
	    	// A newly chosen file starts playing at once, unlike loadData, which opens the stored
	    	// file paused.
	    	videoPlayer.playFile(selected, State.PLAYING);
	    }
	}

	@Override
	protected void onMark(int state) {
		
		// Marking needs a chosen file and a player that has left the NULL state.
		if(videoFileLocation.getText().equals("") || 
				videoPlayer.getState() == State.NULL) {
			return;
		}
		
		// Pausing first keeps the position still while the confirmation dialog is open, so the
		// recorded second matches the frame on screen.
		if(videoPlayer.getState() == State.PLAYING) {
			//Pause video
			videoPlayer.setState(State.PAUSED);
		}
		
		if(messageBox(resources.getString("Video.TipoffConfirm"), SWT.YES | SWT.NO | SWT.ICON_QUESTION) == SWT.YES) {
			// The first confirmed mark creates the data. Every mark also overwrites the file name
			// with the current field text, and answering No changes nothing.
			if(videoData == null) videoData = new TVideoData();
			videoData.setVideoFileName(videoFileLocation.getText());
			// A state of 0 records the tip-off and any other value records half-time.
			if(state == 0) {
				videoData.setTipoffSeconds(videoPlayer.getPosition());
				tipoffPoint.setText(String.format("%02d:%02d", 
						videoData.getTipoffSeconds() / 60, videoData.getTipoffSeconds() % 60));
			} else {
				videoData.setHalftimeSeconds(videoPlayer.getPosition());
				halftimePoint.setText(String.format("%02d:%02d", 
						videoData.getHalftimeSeconds() / 60, videoData.getHalftimeSeconds() % 60));
			}
			
		}
	}

	@Override
	protected void onSave() {
		//Save tipoff and halftime seconds and file name
		if(videoData == null) {
			messageBox(resources.getString("Video.TipoffNotSet"), SWT.ICON_WARNING | SWT.OK);
			return;
		}
		try {
			//Sauvegarde les information de video
			dbManager.saveVideoData(game, videoData);
			// dialogResult is set only after a successful save, so a failed save keeps the window
			// open with no positive result.
			dialogResult = true;
			shell.dispose();
		} catch(Exception e) {
			new ErrorHandlerUI(shell, e, resources.getString("Error.VideoSave")).process();
		}
		
	}

	@Override
	protected void onClose() {
		// Stops the player when the window closes.
		if(videoPlayer != null) {
			videoPlayer.stop();
		}
	}

	public TVideoData getResult() {
		return videoData;
	}
}
