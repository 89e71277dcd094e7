/*
 * Runs a Runnable on a background thread while the calling thread keeps dispatching SWT events and
 * a progress window is shown. startAndWait must be called on the display's thread, since
 * readAndDispatch works only there. It pumps events until the task's finally block sets finished
 * through syncExec. The progress window is opened by asyncExec and disposed by syncExec from the
 * worker.
 */
package de.dortaria.gui;

import de.dortaria.gui.windows.ProgressWindow;

import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;

/**
 * LongRunningTask is designed for long running tasks, which are started from the 
 * application and run in a separate (background) thread
 */
public class LongRunningTask extends Thread {
	private Runnable task;
	private EventNotifier cancelNotifier;
	private Shell shell;
	private Display display;
	private ProgressWindow progressWindow;
	private String message;
	/**
	 * Written only inside syncExec on the UI thread; volatile makes it visible to the loop in
	 * startAndWait on its next pass.
	 */
	private volatile boolean finished;
	
	/**
	 * Constructor
	 * 
	 * @param name - task name
	 * @param task - task runnable
	 * @param cancelNotifier - cancel listener
	 * @param shell - parent shell (for progress window)
	 * @param message - message shown in the progress window
	 */
	public LongRunningTask(String name, Runnable task, EventNotifier cancelNotifier, Shell shell, String message) {
		// The task is also kept in a field and called explicitly by the overridden run, which
		// wraps it with the progress window.
		super(task, name);
		
		this.task = task;
		this.cancelNotifier = cancelNotifier;
		this.shell = shell;
		this.display = shell.getDisplay();
		this.message = message;
	}
	
	/**
	 * Starts this task asynchronously and waits for termination.
	 */
	public void startAndWait() {
		//start thread
		this.start();
		
		//wait for termination - block until thread is finished
		while (this.isAlive() && !finished) {
			try {
				if (!display.readAndDispatch()) {
					display.sleep();
				}
			} catch (Exception swtException) {
				//display error
				(new ErrorHandlerUI(shell, swtException, "Error while processing UI event")).process();
			}
		}
	}
	
	@Override
	public void run() {
		//show progress dialog
		display.asyncExec(new Runnable() {
			public void run() {
				progressWindow = new ProgressWindow(shell, message, cancelNotifier);
				progressWindow.open();
			}
		});
		
		//run target runnable
		try {
			task.run();
		} finally {
			//close progress dialog; checked in the UI thread, where it has been opened by now
			display.syncExec(new Runnable() {
				public void run() {
					finished = true;
					if (progressWindow != null && !progressWindow.getShell().isDisposed()) {
						progressWindow.getShell().dispose();
					}
				}
			});
		}		
	}
	
}
