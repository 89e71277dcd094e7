/*
 * Sends a recorded game through the Queue to an OnlineServer on loopback and compares both sides.
 * setUp logs in, creates the game online with the first home team and five players, saves it
 * locally and online, and starts the queue; tearDown stops the queue and the server. process
 * follows the recording path: add to the game, save locally, clear the upload flag, queue. The
 * test records a start, two shots, a clock, an edit and a delete. It waits for the delete's
 * upload, then compares ids, the edited shot, the clock time and the checksums.
 */
package de.dortaria.netcasting;

import de.dortaria.actions.TAction;
import de.dortaria.actions.TActionFactory;
import de.dortaria.actions.TActionFactory.TActionType;
import de.dortaria.actions.TClockAction;
import de.dortaria.actions.TDeleteAction;
import de.dortaria.actions.TEditAction;
import de.dortaria.actions.TQuarterAction;
import de.dortaria.actions.TQuarterAction.TQuarterType;
import de.dortaria.actions.TShotAction;
import de.dortaria.actions.TShotAction.TShotMade;
import de.dortaria.actions.TShotAction.TShotType;
import de.dortaria.beans.TGame;
import de.dortaria.beans.TGame.TGameStatus;
import de.dortaria.beans.TPlayer;
import de.dortaria.stubs.online.OnlineServer;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import junit.framework.TestCase;

/** Live upload of a recording through the Queue, as MainWindow.processAction feeds it. */
public class QueueTest extends TestCase {
	private OnlineServer server;
	private OnlineManager onlineManager;
	private DBManager dbManager;
	private TGame game;
	private Queue queue;

	@Override
	protected void setUp() throws Exception {
		server = new OnlineServer(0, new File("stubs/online-data.xml"));
		onlineManager = new OnlineManager(new XMLManager());
		// The URL takes the port the server reports, so no fixed port is needed.
		onlineManager.setServer("http://127.0.0.1:" + server.getPort() + "/liveclient");
		onlineManager.ping();
		onlineManager.login("scorer", "scorer");
		dbManager = new DBManager();
		game = new TGame();
		game.setTeam1(onlineManager.getHomeTeams().get(0));
		game.getTeam2().setName("Guests");
		game.getTeam2().setShortName("GUE");
		game.setGameNumber(onlineManager.createNewGame(game.getTeam1(), game.getTeam2()));
		game.setStatus(TGameStatus.Both);
		TGame old = dbManager.loadGame(game.getGameNumber());
		if (old != null) {
			dbManager.deleteGame(old);
		}
		for (int i = 4; i < 9; i++) {
			TPlayer p = new TPlayer();
			// Ids 1101 to 1105 for shirts 4 to 8.
			p.setId(1097 + i);
			p.setShirtNumber(i);
			p.setTeam(1);
			game.getTeam1().getPlayers().add(p);
		}
		dbManager.saveGame(game);
		onlineManager.saveGame(game);
		queue = new Queue(game, onlineManager, null);
		queue.start();
	}

	@Override
	protected void tearDown() throws Exception {
		queue.stopQueue();
		server.stop();
	}

	private void process(TAction action) throws Exception {
		game.addAction(action);
		dbManager.saveAction(game, action);
		// Cleared after saving, so only the queue can set it again.
		action.setUploaded(false);
		queue.add(action);
	}

	private TShotAction shot(TShotMade made) {
		TShotAction shot = (TShotAction) TActionFactory.createAction(TActionType.Shot, game);
		shot.setTeam(1);
		shot.setPlayer(5);
		shot.setMade(made);
		shot.setType(TShotType.JumpShot);
		return shot;
	}

	public void testServerListFollowsTheRecording() throws Exception {
		TQuarterAction start = (TQuarterAction) TActionFactory.createAction(TActionType.Quarter, game);
		start.setType(TQuarterType.StartQuarter);
		process(start);
		TShotAction made = shot(TShotMade.Made);
		process(made);
		TShotAction missed = shot(TShotMade.Missed);
		process(missed);
		game.setCurrentTime("00:02:30");
		TClockAction clock = (TClockAction) TActionFactory.createAction(TActionType.Clock, game);
		process(clock);
		// The shot is changed in place and sent as an edit of it.
		missed.setMade(TShotMade.Made);
		TEditAction edit = (TEditAction) TActionFactory.createAction(TActionType.Edit, game);
		edit.setTargetAction(missed);
		process(edit);
		TDeleteAction delete = (TDeleteAction) TActionFactory.createAction(TActionType.Delete, game);
		delete.setTargetId(made.getId());
		process(delete);
		// At most 100 waits of 100 ms, 10 s in all, for the last queued action.
		for (int i = 0; i < 100 && !delete.isUploaded(); i++) {
			Thread.sleep(100);
		}
		assertTrue(delete.isUploaded());
		assertEquals(0, onlineManager.getStatFailures());

		List<String> local = new ArrayList<String>();
		for (TAction a : dbManager.loadGame(game.getGameNumber()).getActions()) {
			local.add(a.getId().toString());
		}
		List<String> online = new ArrayList<String>();
		for (TAction a : onlineManager.loadActions(game.getGameNumber())) {
			online.add(a.getId().toString());
		}
		assertEquals(local, online);
		// With the made shot deleted, the edited shot is second online and must read Made.
		assertEquals(TShotMade.Made, ((TShotAction) onlineManager.loadActions(game.getGameNumber()).get(1)).getMade());
		assertEquals("00:02:30", Constants.TIME_FORMAT.format(onlineManager.loadGame(game.getGameNumber(), false)
				.getCurrentTime()));
		assertEquals(dbManager.getChecksum(game), onlineManager.getChecksum(game));
	}
}
