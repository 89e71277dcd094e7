/*
 * Broadcasts one shared line to every connected client. setTime rebuilds the line under the object
 * lock and pushes it, the daemon timer started in the constructor pushes it again every second,
 * and run accepts clients and keeps each one only if its first write succeeds. Both clients and
 * line are guarded by this. A failed write closes and drops the socket, and the drop is logged
 * outside the lock. Accepting starts only when the thread is started, but the timer runs from
 * construction on.
 */
package de.dortaria.netcasting;

import de.dortaria.beans.TConfiguration;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;

/**
 * Serves the clock program's remaining period time on the configured clock_port (and
 * clock_address, if set). Every client gets one line <CLOCK Quarter="q" Minutes="m" Seconds="s" />
 * on connect, on every setTime and once a second.
 */
public class ClockServer extends Thread {
	public static interface LogListener {
		void log(String message);
	}

	private ServerSocket serverSocket;
	private List<Socket> clients = new ArrayList<Socket>();
	private LogListener logListener;
	private String line;

	public ClockServer() throws IOException {
		super("ClockServer");
		setDaemon(true);
		// An empty clock_address listens on every interface.
		String address = TConfiguration.getInstance().getStr("clock_address");
		// The port comes from clock_port and the accept backlog is 50.
		serverSocket = new ServerSocket(TConfiguration.getInstance().getInt("clock_port"), 50,
				address.length() == 0 ? null : InetAddress.getByName(address));
		// A client that connects before the first real setTime still gets a valid line: quarter 1,
		// 0:00.
		setTime(1, 0, 0);
		Thread timer = new Thread("ClockServerTimer") {
			@Override
			public void run() {
				// The timer never ends; being a daemon, it does not keep the JVM running.
				while (true) {
					try {
						sleep(1000);
					} catch (InterruptedException e) {
						// do nothing
					}
					send();
				}
			}
		};
		timer.setDaemon(true);
		timer.start();
	}

	public void setLogListener(LogListener logListener) {
		this.logListener = logListener;
	}

	private void log(String message) {
		if (logListener != null)
			logListener.log(message);
	}

	public void setTime(int quarter, int minutes, int seconds) {
		synchronized (this) {
			line = "<CLOCK Quarter=\"" + quarter + "\" Minutes=\"" + minutes
					+ "\" Seconds=\"" + seconds + "\" />\n";
		}
		send();
	}

	/**
	 * Logs outside the lock: the log listener waits for the UI thread, which may be waiting in setTime.
	 */
	private void send() {
		List<Socket> lost = new ArrayList<Socket>();
		synchronized (this) {
			// Loops over a copy, so removing a failed socket from clients does not disturb the
			// iteration.
			for (Socket s : new ArrayList<Socket>(clients)) {
				if (!write(s)) {
					clients.remove(s);
					lost.add(s);
				}
			}
		}
		for (Socket s : lost)
			log("Disconnected: " + s.getRemoteSocketAddress());
	}

	/**
	 * Callers already hold this lock, so the synchronized here is only a re-entry and guards the
	 * read of line.
	 */
	private synchronized boolean write(Socket s) {
		try {
			OutputStream os = s.getOutputStream();
			os.write(line.getBytes());
			os.flush();
			return true;
		} catch (IOException e) {
			try {
				s.close();
			} catch (IOException e1) {
				// do nothing
			}
			return false;
		}
	}

	@Override
	public void run() {
		while (true) {
			try {
				Socket s = serverSocket.accept();
				// Connected is logged before the first write; if that write fails, the socket is
				// closed and no Disconnected line follows.
				log("Connected: " + s.getRemoteSocketAddress());
				synchronized (this) {
					if (write(s))
						clients.add(s);
				}
			} catch (IOException e) {
				// Any accept failure ends this thread for good, but clients already connected keep
				// getting the timer's updates.
				new ErrorHandler(e, "Clock server failed").log();
				return;
			}
		}
	}
}
