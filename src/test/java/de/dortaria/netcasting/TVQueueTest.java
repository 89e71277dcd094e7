package de.dortaria.netcasting;

import de.dortaria.actions.TAction;
import de.dortaria.actions.TActionFactory;
import de.dortaria.actions.TActionFactory.TActionType;
import de.dortaria.beans.TGame;
import de.dortaria.stubs.tv.TVReceiver;

import java.util.ArrayList;
import java.util.List;

import junit.framework.TestCase;

/**
 * The live TV feed against the TV receiver stand-in on loopback.
 */
public class TVQueueTest extends TestCase {

	/**
	 * The recorded actions and the running clock reach the receiver one line each, with the game
	 * state added to fouls; after the receiver restarts, the queue reconnects and sends the rest.
	 */
	public void testFeedAndReconnect() throws Exception {
		XMLManager xmlManager = new XMLManager();
		TGame game = xmlManager.importGame("testgame.log");
		List<TAction> sent = new ArrayList<TAction>(game.getActions());
		for (int i = 0; i < 3; i++) {
			game.addCurrentTime(1);
			sent.add(TActionFactory.createAction(TActionType.Clock, game));
		}
		TVReceiver receiver = new TVReceiver(0, "127.0.0.1", 0);
		int port = receiver.getPort();
		TVQueue queue = new TVQueue(game, xmlManager, "127.0.0.1", port);
		queue.start();
		try {
			int half = sent.size() / 2;
			for (TAction a : sent.subList(0, half)) {
				queue.add(a);
			}
			List<String> first = waitForLines(receiver, half);

			receiver.close();
			receiver = new TVReceiver(port, "127.0.0.1", 0);
			for (TAction a : sent.subList(half, sent.size())) {
				queue.add(a);
			}
			List<String> second = waitForLines(receiver, sent.size() - half);

			List<String> lines = new ArrayList<String>(first);
			lines.addAll(second);
			for (int i = 0; i < sent.size(); i++) {
				String id = "{" + sent.get(i).getId().toString().toUpperCase() + "}";
				assertTrue(lines.get(i), lines.get(i).contains("ID=\"" + id + "\""));
				if (sent.get(i).getActionType() == TActionType.Foul) {
					assertTrue(lines.get(i), lines.get(i).contains("Name=\"TeamFouls\""));
				}
			}
			assertTrue(lines.get(sent.size() - 1).contains("ShortName=\"clock\""));
		} finally {
			queue.stopQueue();
			receiver.close();
		}
	}

	/**
	 * Waits up to 20 s for the receiver to hold the given number of lines.
	 */
	private List<String> waitForLines(TVReceiver receiver, int count) throws InterruptedException {
		long end = System.currentTimeMillis() + 20000;
		while (receiver.getReceived().size() < count && System.currentTimeMillis() < end) {
			Thread.sleep(50);
		}
		assertEquals(count, receiver.getReceived().size());
		return receiver.getReceived();
	}
}
