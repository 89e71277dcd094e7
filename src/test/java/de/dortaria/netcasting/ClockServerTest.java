/*
 * Runs a ClockServer and a ClockQueue against each other on a loopback port. The test checks that
 * the current time is sent as soon as the queue connects, and that a later setTime reaches the
 * queue's listener. It also checks that the server logs one Connected and then one Disconnected
 * line. Readings and log lines are gathered in concurrent collections and waited for with
 * timeouts.
 */
package de.dortaria.netcasting;

import de.dortaria.beans.TConfiguration;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import junit.framework.TestCase;

/**
 * The clock program's server and a recording program's ClockQueue on a free loopback port.
 */
public class ClockServerTest extends TestCase {

	public void testTimesArriveAndDisconnectIsLogged() throws Exception {
		ServerSocket probe = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"));
		int port = probe.getLocalPort();
		// The probe only finds a free port; it is closed so the server can bind that port.
		probe.close();
		TConfiguration conf = TConfiguration.getInstance();
		conf.setInt("clock_port", port);
		conf.setStr("clock_address", "127.0.0.1");

		ClockServer server = new ClockServer();
		final List<String> log = new CopyOnWriteArrayList<String>();
		server.setLogListener(new ClockServer.LogListener() {
			public void log(String message) {
				log.add(message);
			}
		});
		server.start();
		server.setTime(2, 7, 30);

		final BlockingQueue<String> readings = new LinkedBlockingQueue<String>();
		ClockQueue queue = new ClockQueue(new XMLManager(), "127.0.0.1", port);
		queue.setClockListener(new ClockQueue.ClockListener() {
			public void onClock(int minutes, int seconds) {
				readings.add(minutes + ":" + seconds);
			}
		});
		queue.start();
		// The state is sent on connect, before any change.
		assertEquals("7:30", readings.poll(3, TimeUnit.SECONDS));
		assertTrue(log.get(0), log.get(0).startsWith("Connected: "));

		server.setTime(2, 0, 5);
		assertTrue(waitFor(readings, "0:5"));

		queue.stopQueue();
		long end = System.currentTimeMillis() + 5000;
		// Polls up to 5 s for the second log line after stopQueue.
		while (log.size() < 2 && System.currentTimeMillis() < end) {
			Thread.sleep(100);
		}
		assertTrue(log.toString(), log.size() == 2 && log.get(1).startsWith("Disconnected: "));
	}

	/**
	 * Readings repeat every second, so the changed one may follow a repeated old one.
	 */
	private boolean waitFor(BlockingQueue<String> readings, String expected) throws Exception {
		String s;
		// Readings not equal to expected are skipped; false only after 3 s without any reading.
		while ((s = readings.poll(3, TimeUnit.SECONDS)) != null) {
			if (s.equals(expected))
				return true;
		}
		return false;
	}
}
