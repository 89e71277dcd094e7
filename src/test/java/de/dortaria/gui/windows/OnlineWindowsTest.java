/*
 * Runs the online features of the start window against a local OnlineServer loaded from an XML
 * file. setUp points the configuration at that server with stored credentials and removes leftover
 * copies of both game numbers; tearDown disposes the display and stops the server, then fails if a
 * registered dialog step was never used. Because dialogs block the calling method, each expected
 * dialog is registered with step before the call that opens it; step keeps a FIFO of button text
 * and action pairs, and a poller on the display timer hands each new visible matching shell to the
 * first pending step.
 */
package de.dortaria.gui.windows;

import de.dortaria.actions.TActionFactory;
import de.dortaria.actions.TActionFactory.TActionType;
import de.dortaria.actions.TAction;
import de.dortaria.actions.TQuarterAction;
import de.dortaria.actions.TQuarterAction.TQuarterType;
import de.dortaria.actions.TShotAction;
import de.dortaria.actions.TShotAction.TShotMade;
import de.dortaria.actions.TShotAction.TShotType;
import de.dortaria.beans.TConfiguration;
import de.dortaria.beans.TGame;
import de.dortaria.beans.TGame.TGameStatus;
import de.dortaria.beans.TPlayer;
import de.dortaria.gui.GenericWindow;
import de.dortaria.gui.ReportLauncher;
import de.dortaria.gui.components.ReportComposite;
import de.dortaria.reports.GenericReport.ReportType;
import de.dortaria.stubs.online.OnlineServer;

import java.io.File;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;

import junit.framework.TestCase;

import net.sf.jasperreports.engine.JRPrintImage;
import net.sf.jasperreports.engine.JRPrintPage;
import net.sf.jasperreports.engine.JasperPrint;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Text;
import org.w3c.dom.Document;
import org.w3c.dom.Node;

/**
 * The online jobs from the start window against the server stand-in. Dialogs are answered by a
 * poller on the UI thread: each step waits for a new visible shell showing a button with its text
 * (a shell with a menu bar, the main window, for null) and then acts on it.
 */
public class OnlineWindowsTest extends TestCase {
	private OnlineServer server;
	private StartWindow start;
	/**
	 * Pending dialog steps in order: the resolved button text, or null for the main window, paired
	 * with the Step to run.
	 */
	private LinkedList<Object[]> steps = new LinkedList<Object[]>();
	/**
	 * Shells already given to a step; they are never matched again, even if left open.
	 */
	private List<Shell> handled = new ArrayList<Shell>();

	interface Step {
		void run(Shell shell) throws Exception;
	}

	@Override
	protected void setUp() throws Exception {
		// The server URL is built from getPort below, so the port is whatever the server reports.
		server = new OnlineServer(0, new File("stubs/online-data.xml"));
		// tearDown puts this back to 0.
		GenericWindow.SWT_TEST_RESULT = SWT.OK;
		TConfiguration conf = TConfiguration.getInstance();
		// The start's update check goes to a closed port on this machine.
		conf.setStr("update_server", "127.0.0.1:1");
		// Saved before StartWindow is built, so the start sees it; the server and credentials are
		// set afterwards.
		conf.save();
		start = new StartWindow();
		conf.setMru("server", "http://127.0.0.1:" + server.getPort() + "/");
		conf.setMru("username", "scorer");
		conf.setMru("password", "scorer");
		for (String number : new String[] { "1-A-1", "1-A-2" }) {
			// Loops until loadGame returns null, so every stored copy of the number is deleted.
			for (TGame old; (old = start.dbManager.loadGame(number)) != null;) {
				start.dbManager.deleteGame(old);
			}
		}
	}

	@Override
	protected void tearDown() throws Exception {
		GenericWindow.SWT_TEST_RESULT = 0;
		start.getDisplay().dispose();
		server.stop();
		// Checked after the cleanup, so the display and server are released even when this fails.
		assertTrue("unanswered dialogs", steps.isEmpty());
	}

	private void step(String key, Step step) {
		// The key is resolved to its button text now; null stands for a shell with a menu bar.
		steps.add(new Object[] { key == null ? null : start.getResources().getString(key), step });
		// The poller starts only when the queue goes from empty to one step; steps added while it
		// runs join its queue.
		if (steps.size() == 1) {
			// Twenty seconds: past the deadline the poller stops rescheduling and disposes every
			// unhandled shell except the start shell, so a blocked call returns and the unused
			// step fails tearDown.
			final long deadline = System.currentTimeMillis() + 20000;
			start.getDisplay().timerExec(100, new Runnable() {
				public void run() {
					boolean late = System.currentTimeMillis() > deadline;
					if (!late) {
						// Rescheduled before any step runs, so a step that opens a further dialog,
						// blocking inside this callback, still has the poller answer that dialog.
						start.getDisplay().timerExec(100, this);
					}
					for (Shell shell : start.getDisplay().getShells()) {
						if (shell.isDisposed() || handled.contains(shell)) {
							continue;
						} else if (late && shell != start.getShell()) {
							shell.dispose();
						} else if (shell.isVisible() && !steps.isEmpty() && (steps.getFirst()[0] == null
								? shell.getMenuBar() != null : find(shell, Button.class, (String) steps.getFirst()[0]) != null)) {
							try {
								// Marked handled before the step runs, so the same shell is not
								// matched again while its step is still running.
								handled.add(shell);
								((Step) steps.removeFirst()[1]).run(shell);
							} catch (Exception e) {
								throw new RuntimeException(e);
							}
						}
					}
				}
			});
		}
	}

	@SuppressWarnings("unchecked")
	private static <T extends Control> List<T> all(Composite parent, Class<T> type, List<T> found) {
		for (Control c : parent.getChildren()) {
			if (type.isInstance(c)) {
				found.add((T) c);
			}
			if (c instanceof Composite) {
				all((Composite) c, type, found);
			}
		}
		return found;
	}

	private static <T extends Control> T find(Composite parent, Class<T> type, String text) {
		for (T c : all(parent, type, new ArrayList<T>())) {
			// A null text accepts the first control of the type; otherwise only a Button whose
			// text equals it.
			if (text == null || (c instanceof Button && text.equals(((Button) c).getText()))) {
				return c;
			}
		}
		return null;
	}

	private Step click(final String key) {
		return new Step() {
			public void run(Shell shell) throws Exception {
				// Sends Selection straight to the button's listeners, as a click does.
				find(shell, Button.class, start.getResources().getString(key)).notifyListeners(SWT.Selection, new Event());
			}
		};
	}

	private void connect() {
		// Registered before onConnect, which opens the connect dialog that this OK answers.
		step("OKButton", click("OKButton"));
		start.onConnect();
		assertTrue(start.onlineManager.isConnected());
	}

	private TGame listed(String number) {
		for (TGame g : start.games) {
			if (g.getGameNumber().equals(number)) {
				return g;
			}
		}
		return null;
	}

	private void select(String number) {
		Table table = find(start.getShell(), Table.class, null);
		for (TableItem item : table.getItems()) {
			if (((TGame) item.getData()).getGameNumber().equals(number)) {
				table.setSelection(item);
			}
		}
	}

	public void testConnectListDisconnect() throws Exception {
		connect();
		assertEquals(TGameStatus.Online, listed("1-A-1").getStatus());
		// A second onConnect disconnects without a dialog, so no step is needed, and the online
		// games leave the list.
		start.onConnect();
		assertFalse(start.onlineManager.isConnected());
		assertNull(listed("1-A-1"));
		// Connected again, the password no longer to be remembered: the stored one goes
		step("OKButton", new Step() {
			public void run(Shell shell) throws Exception {
				// Unchecking Remember before OK makes the connection drop the stored password,
				// which must then read as empty.
				find(shell, Button.class, start.getResources().getString("Connect.Remember")).setSelection(false);
				click("OKButton").run(shell);
			}
		});
		start.onConnect();
		assertEquals("", TConfiguration.getInstance().getMru("password"));
	}

	public void testNewOnlineGame() throws Exception {
		connect();
		final List<String> shown = new ArrayList<String>();
		// The new game dialog: first combo entry and Guests typed into the first text; the editor
		// that follows is read and disposed without saving.
		step("OKButton", new Step() {
			public void run(Shell shell) throws Exception {
				find(shell, Combo.class, null).select(0);
				find(shell, Text.class, null).setText("Guests");
				click("OKButton").run(shell);
			}
		});
		step("Edit.Save", new Step() {
			public void run(Shell shell) throws Exception {
				for (Text t : all(shell, Text.class, new ArrayList<Text>())) {
					shown.add(t.getText());
				}
				shell.dispose();
			}
		});
		start.onNewGame();
		assertTrue(shown.contains("1-A-2"));
		assertTrue(shown.contains("Harbour Herons"));
		assertTrue(shown.contains("Guests"));
		// The server already holds the new game, with team 1 id 11.
		assertEquals(11, start.onlineManager.loadGame("1-A-2", false).getTeam1().getId());
		start.loadData();
		assertEquals(TGameStatus.Online, listed("1-A-2").getStatus());
	}

	public void testOpenOnlineGameSyncsBothWays() throws Exception {
		connect();
		select("1-A-1");
		// Two shells showing Edit.Save are expected in turn, and each is saved.
		step("Edit.Save", click("Edit.Save"));
		step("Edit.Save", click("Edit.Save"));
		start.onEditGame();
		TGame local = start.dbManager.loadGame("1-A-1");
		assertEquals(TGameStatus.Both, listed("1-A-1").getStatus());
		// After the edit the local and server checksums agree.
		assertEquals(start.dbManager.getChecksum(local), start.onlineManager.getChecksum(local));

		// A quarter action saved only locally; opening the game must send it to the server, where
		// it is the first action.
		TQuarterAction quarter = (TQuarterAction) TActionFactory.createAction(TActionType.Quarter, local);
		quarter.setType(TQuarterType.StartQuarter);
		start.dbManager.saveAction(local, quarter);
		select("1-A-1");
		// The main window the open starts is disposed at once.
		step(null, new Step() {
			public void run(Shell shell) throws Exception {
				shell.dispose();
			}
		});
		start.onOpenGame();
		List<TAction> online = start.onlineManager.loadActions("1-A-1");
		assertEquals(quarter.getId(), online.get(0).getId());
		assertEquals(start.dbManager.getChecksum(local), start.onlineManager.getChecksum(local));
	}

	private TGame localCopy() throws Exception {
		TGame game = start.onlineManager.loadGame("1-A-1", false);
		// Marked Both, then saved locally, so the game exists locally and online.
		game.setStatus(TGameStatus.Both);
		start.dbManager.saveGame(game);
		return game;
	}

	public void testEditMatchInfoWithRegisteredPlayer() throws Exception {
		connect();
		final EditGameWindow window = new EditGameWindow(start.getShell(), start.getResources(), start.dbManager,
				start.onlineManager, start.xmlManager, localCopy());
		step("Edit.Save", new Step() {
			public void run(Shell shell) throws Exception {
				// Runs inside the editor opened by window.open; onAddPlayer opens the
				// Edit.OtherPlayer dialog, which the next step answers while this one waits, and
				// onSave then closes the editor.
				window.onAddPlayer(1, find(shell, Table.class, null));
				window.onSave();
			}
		});
		step("Edit.OtherPlayer", new Step() {
			public void run(Shell shell) throws Exception {
				find(shell, Text.class, null).setText("20");
				click("OKButton").run(shell);
			}
		});
		assertTrue(window.open());
		TPlayer added = null;
		for (TPlayer p : start.onlineManager.loadGame("1-A-1", false).getTeam1().getPlayers()) {
			if (p.getId() == 1207) {
				added = p;
			}
		}
		// The player with id 1207 in the server's copy carries the shirt number typed in the
		// dialog.
		assertEquals(20, added.getShirtNumber());
	}

	public void testSendStatisticsConfirmsScore() throws Exception {
		connect();
		TGame game = localCopy();
		TShotAction shot = (TShotAction) TActionFactory.createAction(TActionType.Shot, game);
		shot.setTeam(1);
		shot.setPlayer(4);
		shot.setMade(TShotMade.Made);
		shot.setType(TShotType.LayUp);
		game.addAction(shot);
		final List<String> messages = new ArrayList<String>();
		step("SendStats.Send", new Step() {
			public void run(Shell shell) throws Exception {
				List<Text> texts = all(shell, Text.class, new ArrayList<Text>());
				assertEquals("2", texts.get(0).getText());
				// An x in the score makes the send fail with Edit.WrongScore; the score back at 2
				// and 150 spectators then let the second send through.
				texts.get(0).setText("x");
				click("SendStats.Send").run(shell);
				texts.get(0).setText("2");
				texts.get(2).setText("150");
				click("SendStats.Send").run(shell);
			}
		});
		assertTrue(new SendStatisticsWindow(start.getShell(), start.getResources(), game, start.dbManager,
				start.onlineManager) {
			@Override
			public int messageBox(String message, int type) {
				messages.add(message);
				return super.messageBox(message, type);
			}
		}.open());
		// Exactly one message box, the wrong score warning.
		assertEquals(Arrays.asList(start.getResources().getString("Edit.WrongScore")), messages);
		assertTrue(start.onlineManager.loadGameList(false).isEmpty());
		// The spectators typed in the send dialog are saved to the local game.
		assertEquals(150, start.dbManager.loadGame("1-A-1").getSpectators());
	}

	public void testReportUsesServerImages() throws Exception {
		connect();
		final TGame game = localCopy();
		final JasperPrint[] shown = new JasperPrint[1];
		final long deadline = System.currentTimeMillis() + 20000;
		// takes the report from the report window and closes it; any other window (an error) when late
		start.getDisplay().timerExec(200, new Runnable() {
			public void run() {
				boolean late = System.currentTimeMillis() > deadline;
				for (Shell shell : start.getDisplay().getShells()) {
					ReportComposite viewer = find(shell, ReportComposite.class, null);
					if ((viewer != null && shell.isVisible()) || (late && shell != start.getShell())) {
						shown[0] = viewer == null ? null : viewer.getReportViewer().getDocument();
						shell.dispose();
						return;
					}
				}
				start.getDisplay().timerExec(200, this);
			}
		});
		new ReportLauncher(start, start.dbManager, start.onlineManager).launchReport(game, ReportType.Rosters);
		assertNotNull("no report window", shown[0]);
		String[] urls = start.onlineManager.getReportImages(game);
		List<byte[]> images = new ArrayList<byte[]>();
		// The images on the first report page must match, in order, the bytes downloaded from the
		// server's report image URLs.
		for (Object e : ((JRPrintPage) shown[0].getPages().get(0)).getElements()) {
			if (e instanceof JRPrintImage) {
				images.add(((JRPrintImage) e).getRenderer().getImageData());
			}
		}
		assertEquals(2, images.size());
		for (int i = 0; i < 2; i++) {
			assertTrue(urls[i], Arrays.equals(new URL(urls[i]).openStream().readAllBytes(), images.get(i)));
		}
	}

	public void testExportOnlineOnlyGame() throws Exception {
		connect();
		TGame online = start.onlineManager.loadGame("1-A-1", false);
		TShotAction shot = (TShotAction) TActionFactory.createAction(TActionType.Shot, online);
		shot.setTeam(1);
		shot.setPlayer(4);
		shot.setMade(TShotMade.Made);
		shot.setType(TShotType.LayUp);
		TAction assist = TActionFactory.createAction(TActionType.Assist, online);
		assist.setTeam(1);
		assist.setPlayer(5);
		assist.setParentAction(shot);
		// The shot and its assist are saved on the server only, the assist as the shot's
		// follow-up.
		start.onlineManager.saveActions("1-A-1", Arrays.asList(shot, assist));
		// the calls GenericStartWindow.onExportGame makes for a game with status Online
		TGame game = start.onlineManager.loadGame("1-A-1", true);
		game.setActions(start.onlineManager.loadActions(game.getGameNumber()));
		game.linkFollowUpActions();
		File file = File.createTempFile("1-A-1", ".log");
		start.xmlManager.exportGame(game, file.getPath());

		TGame back = start.xmlManager.importGame(file.getPath());
		file.delete();
		TGame held = start.onlineManager.loadGame("1-A-1", true);
		// held is loaded without linking follow-ups, so its actions have no parent objects.
		held.setActions(start.onlineManager.loadActions("1-A-1"));
		assertEquals(xml(held.saveToXml(doc())), xml(back.saveToXml(doc())));
		assertEquals(2, back.getActions().size());
		assertEquals(shot.getId(), held.getActions().get(1).getFollowUpId());
		for (int i = 0; i < 2; i++) {
			TAction a = back.getActions().get(i);
			assertEquals(held.getActions().get(i).getFollowUpId(), a.getFollowUpId());
			// The parent is cleared so the action's XML is compared with that of held, whose
			// actions have none.
			a.setParentAction(null);
			assertEquals(xml(held.getActions().get(i).saveToXml(doc())), xml(a.saveToXml(doc())));
		}
		// Two points: the lay-up, counted after the import.
		assertEquals(2, (int) back.getTeam1().getTotalStatistics().get("PTS"));
	}

	private Document doc() {
		return start.xmlManager.getDocument();
	}

	private String xml(Node node) throws Exception {
		return start.xmlManager.nodeToString(node);
	}
}
