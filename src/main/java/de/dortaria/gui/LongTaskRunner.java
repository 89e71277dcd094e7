/*
 * Base for background tasks that act as their own cancel listener. An SWT.CANCEL event sets
 * taskCancelled, which a subclass's run should poll; the base run does nothing.
 */
package de.dortaria.gui;

import de.dortaria.beans.TGame;

import org.eclipse.swt.SWT;

public class LongTaskRunner implements Runnable, EventNotifier {
	protected boolean taskCancelled = false;
	protected TGame game;
	
	public LongTaskRunner() {
		game = null;
	}
	
	public LongTaskRunner(TGame game) {
		this.game = game;
	}
	
	public void run() {
		//do nothing yet
	}
	
	public void eventOccured(int eventID) {
		// Other event ids are ignored, so only SWT.CANCEL cancels.
		if (eventID == SWT.CANCEL) {
			this.taskCancelled = true;
		}
	}

	/**
	 * @return the taskCancelled
	 */
	public boolean isTaskCancelled() {
		return taskCancelled;
	}

	/**
	 * @param taskCancelled the taskCancelled to set
	 */
	public void setTaskCancelled(boolean taskCancelled) {
		this.taskCancelled = taskCancelled;
	}

	public TGame getGame() {
		return game;
	}

	public void setGame(TGame game) {
		this.game = game;
	}
}
