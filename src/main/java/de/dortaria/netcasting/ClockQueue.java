/*
 * Client side of the clock link. run connects, parses each line with XMLManager and passes the
 * minutes and seconds to the listener, which is called on this thread and not on the UI thread.
 * stopQueue sets the volatile flag and closes the current socket, so a blocked readLine ends with
 * an exception and the loops exit without logging it.
 */
package de.dortaria.netcasting;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.InputStreamReader;
import java.net.Socket;

import org.w3c.dom.Element;

/**
 * Background thread that reads the remaining time of the period from the clock program's
 * ClockServer at host:port, one CLOCK element a line, and hands each reading to the listener.
 * After any failure it logs, waits 1.5 s and reconnects, until stopQueue is called.
 */
public class ClockQueue extends Thread {
	public static interface ClockListener {
		void onClock(int minutes, int seconds);
	}

	private XMLManager xmlManager;
	private String host;
	private int port;
	private ClockListener clockListener;
	private volatile boolean stopped;
	/**
	 * Volatile so that stopQueue, called on another thread, sees and closes the socket currently
	 * in use.
	 */
	private volatile Socket clientSock;

	public ClockQueue(XMLManager xmlManager, String host, int port) {
		super("ClockQueue");
		this.xmlManager = xmlManager;
		this.host = host;
		this.port = port;
		this.stopped = false;
		setDaemon(true);
	}

	public void setClockListener(ClockListener clockListener) {
		this.clockListener = clockListener;
	}

	/**
	 * Does not wait for the thread: the listener may be blocked in the UI thread's syncExec.
	 */
	public void stopQueue() {
		stopped = true;
		try {
			if (clientSock != null)
				clientSock.close();
		} catch (Exception e) {
			// do nothing
		}
	}

	@Override
	public void run() {
		while (!stopped) {
			try {
				clientSock = new Socket(host, port);
				// The server sends the time at least every second.
				clientSock.setSoTimeout(5000);
				BufferedReader inFromServer = new BufferedReader(
						new InputStreamReader(clientSock.getInputStream()));
				String s;
				// When the server closes the connection, readLine returns null and no exception
				// occurs, so the outer loop reconnects at once without the 1.5 s wait.
				while (!stopped && (s = inFromServer.readLine()) != null) {
					Element el = xmlManager.parseServerResponse(new ByteArrayInputStream(s.getBytes()));
					// Any other element, like a missing or non-numeric attribute that makes
					// parseInt throw, drops the connection and is logged and retried.
					if (!"CLOCK".equals(el.getTagName()))
						throw new FEException("Invalid response from clock server");
					if (clockListener != null && !stopped)
						clockListener.onClock(Integer.parseInt(el.getAttribute("Minutes")),
								Integer.parseInt(el.getAttribute("Seconds")));
				}
			} catch (Exception e) {
				// After stopQueue the exception caused by closing the socket is expected, so it is
				// neither logged nor waited on.
				if (!stopped) {
					new ErrorHandler(e).log();
					try {
						// An interrupt only cuts the wait short; the loop then checks stopped
						// again.
						sleep(1500);
					} catch (InterruptedException e1) {
						// do nothing
					}
				}
			} finally {
				try {
					if (clientSock != null)
						clientSock.close();
				} catch (Exception e) {
					// do nothing
				}
			}
		}
	}
}
