package de.dortaria.gui.windows;

import de.dortaria.actions.TAction;
import de.dortaria.beans.TGame;
import de.dortaria.beans.TVideoData;
import de.dortaria.gui.ErrorHandlerUI;
import de.dortaria.gui.uidefinitions.VideoEventWindowUI;
import de.dortaria.netcasting.DBManager;

import java.util.ResourceBundle;

import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Shell;

/**
 * User interface class for the "Video event" window.
 */
public class VideoEventWindow extends VideoEventWindowUI {
	
	/** Already created video data (may have events) */
	private TVideoData videoData;
	
	/** Action this window represents */
	private TAction action;
	
	/** Game reference */
	private TGame game;
	
	/** Database manager */
	private DBManager dbManager;
	
	/** Flag indicating if video is run or not */
	private boolean playVideo;
	
	/** Result adjustment */
	private int adjustment;

	/**
	 * Creates the video event dialog.
	 * @param parent the parent window
	 * @param bundle the localized data
	 * @param game the game used
	 * @param videoData video data already created in the form
	 * @param action the current action
	 * @param dbManager active database manager
	 * @param position the desired position for this window.
	 */
	public VideoEventWindow(Shell parent, ResourceBundle bundle, TGame game,
			TVideoData videoData, TAction action, DBManager dbManager, Point position) {
		super(parent, bundle);
		this.action = action;
		this.videoData = videoData;
		this.dbManager = dbManager;
		this.game = game;
		this.playVideo = false;
		this.adjustment = 0;
		Rectangle bounds = parent.getBounds();
		// Keeps a 300-pixel-wide form inside the parent's right edge. Example: a parent at x 0
		// with width 1000 and a requested x of 850 gives x 700. This changes the caller's Point.
		if (bounds.x + bounds.width < position.x + 300) {
			/* Not enough space to display the full form */
			position.x = bounds.x + bounds.width - 300;
		}
		shell.setLocation(position.x, position.y);
	}
	
	/**
	 * @see de.dortaria.gui.uidefinitions.VideoEventWindowUI#loadData()
	 */
	@Override
	public void loadData() throws Exception {
		eventLabel.setText(action.getStrDescription(game, resources));
		if (videoData.isPinned(action)) {
			pinButton.setImage(loadImage("unpin", "unpin.png"));
			// Only a pinned action shows its stored adjustment, and an unpinned one leaves the
			// field as it was.
			adjText.setText(String.valueOf(videoData.getVideoEvents().get(action)));
		} else {
			pinButton.setImage(loadImage("pin", "pin.png"));
		}
	}

	/**
	 * @see de.dortaria.gui.uidefinitions.VideoEventWindowUI#onClose()
	 */
	@Override
	protected void onClose() {
		shell.dispose();
	}
	
	/**
	 * @see de.dortaria.gui.uidefinitions.VideoEventWindowUI#onPin()
	 */
	@Override
	protected void onPin() {
		try {
			// An unparsable adjustment counts as 0.
			adjustment = Integer.parseInt(adjText.getText());
		} catch (Exception ex) {
			adjustment = 0;
		}
		try {
			// Toggles the pin. The database is changed before videoData, so a database failure
			// leaves the in-memory data untouched.
			if (videoData.isPinned(action)) {
				dbManager.deleteVideoEvent(action);
				videoData.deleteEvent(action);
			} else {
				dbManager.addVideoEvent(action, adjustment);
				videoData.addEvent(action, adjustment);
			}
			dialogResult = true;
		} catch (Exception ex) {
			new ErrorHandlerUI(shell, ex, resources.getString("Error.Video")).process();
		} finally {
			// The window closes even on failure, but dialogResult is true only on success.
			shell.dispose();
		}
	}
	
	/**
	 * @see de.dortaria.gui.uidefinitions.VideoEventWindowUI#onPlay()
	 */
	@Override
	protected void onPlay() {
		try {
			adjustment = Integer.parseInt(adjText.getText());
		} catch (Exception ex) {
			adjustment = 0;
		}
		// A zero adjustment adds no event. A non-zero one updates videoData only and is not
		// written to the database.
		if (adjustment != 0) {
			videoData.addEvent(action, adjustment);
		}
		playVideo = true;
		dialogResult = true;
		shell.dispose();
	}

	/**
	 * Determines if the dialog was closed by the Play button.
	 * @return <code>true</code> if user clicked on the Play button
	 */
	public boolean isPlayVideo() {
		return this.playVideo;
	}
	
	/**
	 * Gets the entered video adjustment.
	 * @return the video adjustment entered by user
	 */
	public int getAdjustment() {
		return this.adjustment;
	}
}
