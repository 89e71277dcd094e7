/*
 * Runs as a background thread that uploads actions to the server in batches through
 * OnlineManager.sendMultipleActions, polling every 1.5 seconds. add appends to pendingActions, and
 * currentIndex marks where the unsent actions begin. Both are guarded by locking on the queue
 * itself. Each successful batch is marked uploaded and passed to the listener, and stopQueue ends
 * the loop after the current pass.
 */
package de.dortaria.netcasting;

import de.dortaria.actions.TAction;
import de.dortaria.actions.TActionFactory;
import de.dortaria.beans.TGame;

import java.util.ArrayList;
import java.util.List;

public class Queue extends Thread{
	private OnlineManager onlineManager;
	private List<TAction> pendingActions;
	private TGame game;
	/**
	 * Flags read by run on each pass: stopped ends the loop, while paused skips uploading but
	 * keeps polling.
	 */
	private boolean stopped;
	private boolean paused;
	/**
	 * Index of the first action not yet uploaded or reset; the list only grows, so earlier entries
	 * stay in it.
	 */
	private int currentIndex;
	private QueueListener listener;
	
	public Queue(TGame game, OnlineManager onlineManager, QueueListener listener) {
		super("Queue");
		this.game = game;
		this.onlineManager = onlineManager;
		this.listener = listener;
		this.pendingActions = new ArrayList<TAction>();
		this.stopped = false;
		this.paused = false;
		this.currentIndex = 0;
	}
	
	public void add(TAction action) {
		synchronized(this) {
			pendingActions.add(action);
		}		
	}
	
	public void stopQueue() {
		stopped = true;
	}

	public void pauseQueue() {
		paused = true;
	}
	
	public void continueQueue() {
		paused = false;
	}

	/**
	 * Marks all remaining actions as uploaded and reports them to the listener without sending
	 * anything, then moves the index to the end.
	 */
	public void resetQueue() {
		synchronized(this) {
			List<TAction> list = pendingActions.subList(currentIndex, pendingActions.size());
			for (TAction action: list) {
				action.setUploaded(true);
			}
			if (listener != null) {
				listener.actionsProcessed(list);
			}
			currentIndex = pendingActions.size(); 
		}
	}
	
	/**
	 * An action may be sent only when all of its child actions are processed.
	 */
	private boolean canUploadAction(TAction action, List<TAction> actions) {
		boolean uploadable = true;
		for (TAction childAction: action.getChildActions()) {
			if (!childAction.isProcessed()) {
				uploadable = false;
			}
		}
		return uploadable;
	}
	
	public void run() {
		while (!stopped) {
			int lastIndex = 0;
			synchronized (this) {
				lastIndex = pendingActions.size();
			}
			if (currentIndex < lastIndex && !paused) {
				List<TAction> uploadable = new ArrayList<TAction>();
				int startIndex;
				synchronized (this) {
					startIndex = currentIndex;
					uploadable.addAll(pendingActions.subList(currentIndex, lastIndex));
					// Scanning back from the newest action, an action with unprocessed children is
					// dropped along with everything after it. Clock actions let the scan go on,
					// and the first other sendable action ends it. Example: [A, B with an
					// unprocessed child, clock C] becomes [A].
					for (int i = uploadable.size() - 1; i >= 0; i--) {
						TAction action = uploadable.get(i);
						if (!canUploadAction(action, uploadable)) {
							for (int j = uploadable.size() - 1; j >= i; j--) {
								uploadable.remove(j);
							}
						} else if (action.getActionType() == TActionFactory.TActionType.Clock) {
							// clock actions do not end the check, keep looking further back
						} else {
							break;
						}
					}
				}
				try {
					onlineManager.sendMultipleActions(game.getGameNumber(), uploadable);
					synchronized (this) {
						// Taking the max keeps a jump made by resetQueue during the send from
						// being undone.
						currentIndex = Math.max(currentIndex, startIndex + uploadable.size());
					}
					for (TAction action : uploadable) {
						action.setUploaded(true);
					}
					if (listener != null) {
						listener.actionsProcessed(uploadable);
					}	
				} catch (Exception e) {
					e.printStackTrace();
					(new ErrorHandler(e, "Failure when sending actions to server")).log();
				}
			}
			try {
				sleep(1500);
			} catch (InterruptedException e) {
				(new ErrorHandler(e)).log();
			}
		}
	}	
	
	public static interface QueueListener {
		void actionsProcessed(List<TAction> actions);
	}
}
