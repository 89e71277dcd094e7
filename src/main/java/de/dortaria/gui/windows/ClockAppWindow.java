/*
 * Standalone countdown clock that draws minutes and seconds as digit images and sends quarter and
 * time changes through a ClockServer. loadData starts the server, routes its log into the text
 * area, installs the painter and sets up quarter 1 with a full clock. A ClockTimer rescheduled
 * every second on the display thread decrements currentTime. startClock and stopClock swap that
 * timer under a lock and flag the old one. The adjust, edit, reset and quarter handlers stop the
 * clock first, then send the time to the server.
 */
package de.dortaria.gui.windows;

import de.dortaria.gui.ErrorHandlerUI;
import de.dortaria.gui.uidefinitions.ClockAppWindowUI;
import de.dortaria.netcasting.ClockServer;
import de.dortaria.netcasting.Utils;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.events.PaintListener;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Label;

public class ClockAppWindow extends ClockAppWindowUI {

	private ClockServer clockServer;				// Netcasting clock server
	private ClockTimer clockTimer = null;			// Clock timer task
	/**
	 * Seconds left in the current quarter, counting down from getMaxTime() to 0.
	 */
	private int currentTime;						// Current time in seconds
	private int currentQuarter;						// Current quarter

	/**
	 * Initializes all elements (starts the clock server and sets up the clock display)
	 */
	public void loadData() {
		// Create server
		try {
			clockServer = new ClockServer();
		}
		catch (Exception e) {
			new ErrorHandlerUI(shell, e, "Server initialization error").process();
			return;
		}
		clockServer.setLogListener(new ClockServer.LogListener() {
			public void log(final String message) {
				// syncExec runs the widget update on the display thread, as SWT requires.
				display.syncExec(new Runnable() {
					public void run() {
						logText.setText(logText.getText() + message + System.getProperty("line.separator"));
						// Scrolls so the last line sits at the bottom: the line count minus the
						// number of lines that fit in the visible height.
						logText.setTopIndex(logText.getLineCount() - (logText.getBounds().height / logText.getLineHeight()));
					}
				});
			}
		});
		clockServer.start();

		// Add paint listener for clock label
		clockLabel.addPaintListener(new PaintListener() {
			public void paintControl(PaintEvent e) {
				Label label = (Label)e.widget;
				int digit;
				Image image;

				int minutes = currentTime / 60;
				int seconds = currentTime % 60;
				// Draws two digits each, tens first: 754 seconds gives 12:34, so i=1 draws 1 and 3
				// and i=0 draws 2 and 4, 32 pixels apart, with seconds starting at half the label
				// width.
				for (int i=1; i>=0; i--) {
					digit = (minutes / (int)Math.pow(10, i)) % 10;
					image = loadImage("digit" + digit, digit + ".bmp");
					e.gc.drawImage(image, (1-i)*32 + 5, 5);
					digit = (seconds / (int)Math.pow(10, i)) % 10;
					image = loadImage("digit" + digit, digit + ".bmp");
					e.gc.drawImage(image, label.getBounds().width/2 + (1-i)*32 + 10, 5);
				}
			}
		});

		// Set current quarter and time
		currentQuarter = 0;
		// When the quarter text is empty or not a number, onQuarter reads 0 and moves to quarter
		// 1; onClockReset then fills the clock with that quarter's full length.
		onQuarter(1);
		onClockReset(false);
	}

	/**
	 * Returns maximum duration of the current quarter in seconds
	 */
	private int getMaxTime() {
		// Quarters 1..quarters are regular and any higher one is overtime; e.g. with 4 quarters,
		// quarter 5 uses overtime_length.
		return (currentQuarter <= conf.getInt("quarters")? 60*conf.getInt("quarter_length") : 60*conf.getInt("overtime_length"));
	}

	protected void onClockStartStop() {
		synchronized (this) {
			if (clockTimer!=null)
				stopClock();
			else
				startClock();
		}
	}

	protected void onClockAdjust(int seconds) {
		stopClock();
		int newTime = currentTime + seconds;
		// A step outside 0..getMaxTime() is ignored, but the unchanged time is still sent to the
		// server.
		if (newTime>=0 && newTime<=getMaxTime()) {
			currentTime = newTime;
			clockLabel.redraw();
		}
		clockServer.setTime(currentQuarter, currentTime/60, currentTime%60);
		focusText.setFocus();
	}

	protected void onClockEdit() {
		stopClock();
		ClockWindow clockWindow;
		// Game seconds played before this quarter: with 4 quarters of 10 minutes and 5-minute
		// overtime, quarter 6 gives 60*(40+5)=2700; gameTime adds the seconds already run in this
		// quarter.
		int offset = 60*(currentQuarter>conf.getInt("quarters")?
				conf.getInt("quarters")*conf.getInt("quarter_length") + (currentQuarter-conf.getInt("quarters")-1)*conf.getInt("overtime_length") :
				(currentQuarter-1)*conf.getInt("quarter_length"));
		int gameTime = offset + getMaxTime() - currentTime;
		clockWindow = new ClockWindow(shell, resources, Utils.secsToDate(gameTime), currentQuarter);
		if (clockWindow.open()) {
			// Turns the edited game time back into seconds remaining in this quarter.
			gameTime = Utils.dateToSecs(clockWindow.getTime()) - offset;
			currentTime = getMaxTime() - gameTime;
		}
		clockServer.setTime(currentQuarter, currentTime/60, currentTime%60);
		clockLabel.redraw();
		focusText.setFocus();
	}

	protected void onClockReset(boolean confirm) {
		// The clock stops first, so a declined confirmation still leaves it stopped with its time
		// unchanged.
		stopClock();
		if (confirm && messageBox(resources.getString("Confirm"), SWT.ICON_QUESTION | SWT.YES | SWT.NO)!=SWT.YES)
			return;
		currentTime = getMaxTime();
		clockServer.setTime(currentQuarter, currentTime/60, currentTime%60);
		clockLabel.redraw();
		focusText.setFocus();
	}

	protected void onQuarter(int offset) {
		stopClock();
		try {
			currentQuarter = Integer.parseInt(quarterText.getText().trim());
		}
		catch (Exception e) {
			currentQuarter = 0;
		}
		// The quarter may move only within 1..2*quarters, e.g. 1..8 with 4 quarters; a reset
		// happens only when the remaining time exceeds the new quarter's length, as when going
		// into a shorter overtime.
		if (currentQuarter + offset > 0 && currentQuarter + offset <= conf.getInt("quarters") * 2) {
			currentQuarter = currentQuarter + offset;
			quarterText.setText(String.format(" %d ", currentQuarter));
			if (currentTime > getMaxTime()) onClockReset(false);
		}
		clockServer.setTime(currentQuarter, currentTime/60, currentTime%60);
		focusText.setFocus();
	}

	private void startClock() {
		synchronized (this) {
			clockButton.setSelection(true);
			// Flags any earlier timer so its already queued run returns without ticking.
			if (clockTimer!=null)
				clockTimer.timerStopped = true;
			clockTimer = new ClockTimer();
			display.timerExec(1000, clockTimer);
			clockButton.setImage(loadImage("stop_clock", "stop_clock.gif"));
		}
	}

	private void stopClock() {
		synchronized (this) {
			clockButton.setSelection(false);
			if (clockTimer!=null) {
				clockTimer.timerStopped = true;
				clockTimer = null;
			}
			clockButton.setImage(loadImage("start_clock", "start_clock.gif"));
		}
	}

	/**
	 * Each run ticks one second and reschedules itself; a flagged instance or a disposed shell
	 * makes it do nothing.
	 */
	class ClockTimer implements Runnable {
		boolean timerStopped = false;

		public void run() {
			if (!shell.isDisposed() && !timerStopped) {
				int newTime = currentTime - 1;
				// At zero the clock stops instead of going negative, and the time stays 0.
				if (newTime < 0) stopClock();
				else {
					currentTime = newTime;
					display.timerExec(1000, this);
				}
				clockServer.setTime(currentQuarter, currentTime/60, currentTime%60);
				focusText.setFocus();

				// Redraw label
				clockLabel.redraw();
			}
		}
	}

	/**
	 * Runs the clock as its own application window.
	 */
	public static void main(String[] args) {
		new ClockAppWindow().open();
	}

}
