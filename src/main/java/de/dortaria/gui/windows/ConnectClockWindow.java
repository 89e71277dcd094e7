/*
 * A dialog that collects a clock server host and port, prefilled from the most-recently-used
 * settings, and either accepts them or probes them. Both actions first run validate. onOK then
 * copies the values into the fields read by getServer and getPort, stores them back as MRU entries
 * and closes the shell. onTestConnection starts a ClockQueue, waits briefly in a blocking progress
 * task and reports whether any clock tick arrived. Until OK succeeds, getServer returns null and
 * getPort returns 0.
 */
package de.dortaria.gui.windows;

import de.dortaria.gui.LongRunningTask;
import de.dortaria.gui.LongTaskRunner;
import de.dortaria.gui.uidefinitions.ConnectClockWindowUI;
import de.dortaria.netcasting.ClockQueue;
import de.dortaria.netcasting.FEException;
import de.dortaria.netcasting.XMLManager;

import java.util.ResourceBundle;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Shell;

public class ConnectClockWindow extends ConnectClockWindowUI {
	private String server;
	private int port;
	
	private XMLManager xmlManager;
	private boolean success;
	
	public ConnectClockWindow(Shell parent, ResourceBundle resources, XMLManager xmlManager) {
		super(parent, resources);
		this.xmlManager = xmlManager;
		server = null;
		port = 0;
	}
	
	public void loadData() throws Exception {
		serverText.setText(
				(conf.getMru("clock_server") != null) ? conf.getMru("clock_server") : "");
		// With no remembered port, the configured default integer is shown instead.
		portText.setText(
				(conf.getMru("clock_port") != null) ? conf.getMru("clock_port") : String.valueOf(conf.getInt("clock_port")));
	}

	/**
	 * The server is checked first, so only one error is shown, e.g. a blank server hides a bad
	 * port; a port of "0" or "abc" both end in the InvalidPort message.
	 */
	private boolean validate() {
		String err = null;
		if (serverText.getText().trim().length() == 0) {
			err = resources.getString("TV.InvalidServer");
		}
		else {
			try {
				int port = Integer.parseInt(portText.getText());
				if (port <= 0) {
					throw new FEException();
				}
			}
			catch (Exception ex) {
				err = resources.getString("TV.InvalidPort");
			}
		}
		if (err != null) {
			messageBox(err, SWT.ICON_ERROR);
			return false;
		}
		else {
			return true;
		}
	}
	
	@Override
	protected void onOK() {
		if (validate()) {
			server = serverText.getText().trim();
			// validate has already confirmed that this text parses to a positive int.
			port = Integer.parseInt(portText.getText());
			
			conf.setMru("clock_server", server);
			conf.setMru("clock_port", String.valueOf(port));
			try { conf.save(); } catch (Exception ex) {};
			
			dialogResult = true;
			shell.dispose();
		}
	}
	
	@Override
	protected void onTestConnection() {
		if (validate()) {
			ClockQueue clockQueue = new ClockQueue(
					xmlManager, serverText.getText().trim(), Integer.parseInt(portText.getText()));
			// Reset before the queue starts so an earlier test's result cannot carry over; the
			// listener sets it on any tick.
			success = false;
			clockQueue.setClockListener(new ClockQueue.ClockListener() {
				public void onClock(int minutes, int seconds) {
					success = true;
				}
			});
			clockQueue.start();
			
			LongTaskRunner runnable = new LongTaskRunner() {
				public void run() {
					try {
						// The 1500 ms sleep is the whole test window: at least one tick must
						// arrive within it, and the user must not cancel.
						Thread.sleep(1500);
					} catch (InterruptedException e) {}
				}
			};
			new LongRunningTask(
					"Lookup", runnable, runnable, shell, resources.getString("Connect.Connecting")).startAndWait();
			// The queue is stopped whatever the outcome, before the result is shown.
			clockQueue.stopQueue();
			
			if (success && ! runnable.isTaskCancelled()) {
				messageBox(resources.getString("TV.TestSuccess"), SWT.ICON_INFORMATION);
			}
			else {
				messageBox(resources.getString("TV.TestFailure"), SWT.ICON_ERROR);
			}
		}
	}
	
	public String getServer() {
		return server;
	}
	
	public int getPort() {
		return port;
	}
}
