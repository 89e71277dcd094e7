/*
 * Drives the TV settings window twice against a TVReceiver on loopback. The first round turns
 * sending on, runs discovery and the connection test, renames team 1 and saves. The second reopens
 * the window, checks that it shows the saved values, turns sending off, clears the server and
 * saves. Each round is queued by open onto the display before the window's blocking open, so its
 * steps run inside that window's event loop, and message boxes are recorded instead of shown. The
 * stored TTVSettings are read back after each round.
 */
package de.dortaria.gui.windows;

import de.dortaria.beans.TConfiguration;
import de.dortaria.beans.TGame;
import de.dortaria.beans.TTVSettings;
import de.dortaria.netcasting.DBManager;
import de.dortaria.netcasting.XMLManager;
import de.dortaria.stubs.tv.TVReceiver;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.ResourceBundle;

import junit.framework.TestCase;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

/**
 * The TV settings window against the TV receiver stand-in on loopback, driven through its own
 * buttons: discovery, connection test, save and reload.
 */
public class TVWindowTest extends TestCase {

	private ResourceBundle bundle = ResourceBundle.getBundle("Translations", Locale.ENGLISH);
	private List<String> messages = Collections.synchronizedList(new ArrayList<String>());
	/**
	 * Set by a failing step inside the window loop and thrown by open after the window has
	 * returned.
	 */
	private Throwable failure;

	public void testSettings() throws Throwable {
		Shell parent = new Shell(Display.getDefault());
		DBManager dbManager = new DBManager();
		XMLManager xmlManager = new XMLManager();
		TGame game = xmlManager.importGame("testgame.log");
		game.setGameNumber("TVW1");
		// A copy under TVW1 from an earlier run is removed before this import is saved.
		dbManager.deleteGame(game);
		dbManager.saveGame(game);
		final TVReceiver receiver = new TVReceiver(0, "127.0.0.1", 0);
		TConfiguration.getInstance().setStr("tv_lookup_address", "127.0.0.1");
		// Discovery in the window asks this address and the receiver's lookup port.
		TConfiguration.getInstance().setInt("tv_lookup_port", receiver.getLookupPort());
		try {
			// Activate, find the server, test the connection, rename team 1 and save.
			final TVWindow window = window(parent, game, dbManager, xmlManager);
			assertTrue(open(window, new Runnable() {
				public void run() {
					Button send = button(window, bundle.getString("TV.Send"));
					// The selection is set by hand because notifyListeners only runs the listeners
					// and does not change the checkbox.
					send.setSelection(true);
					send.notifyListeners(SWT.Selection, null);
					// The "..." button runs discovery, which must fill server and port from the
					// receiver.
					button(window, "...").notifyListeners(SWT.Selection, null);
					assertEquals("127.0.0.1", texts(window).get(0).getText());
					assertEquals(String.valueOf(receiver.getPort()), texts(window).get(1).getText());
					button(window, bundle.getString("TV.TestConnection")).notifyListeners(SWT.Selection, null);
					// Index 2 is the team 1 name in the creation order given on texts.
					texts(window).get(2).setText("Heim");
					button(window, bundle.getString("Edit.Save")).notifyListeners(SWT.Selection, null);
				}
			}));
			// The whole first round shows exactly one message, the connection test's success text.
			assertEquals(Collections.singletonList(bundle.getString("TV.TestSuccess")), messages);
			assertTrue(receiver.getReceived().contains("<TEST />"));

			TTVSettings saved = dbManager.loadTVSettings(game);
			assertTrue(saved.isActive());
			assertEquals("127.0.0.1", saved.getServer());
			assertEquals(receiver.getPort(), saved.getPort());
			assertEquals("Heim", saved.getTeam1name());

			// Reopened, the window shows what was saved; saved with an empty server, it stores none.
			final TVWindow again = window(parent, game, dbManager, xmlManager);
			assertTrue(open(again, new Runnable() {
				public void run() {
					assertEquals(String.valueOf(receiver.getPort()), texts(again).get(1).getText());
					assertEquals("Heim", texts(again).get(2).getText());
					Button send = button(again, bundle.getString("TV.Send"));
					send.setSelection(false);
					send.notifyListeners(SWT.Selection, null);
					texts(again).get(0).setText("");
					button(again, bundle.getString("Edit.Save")).notifyListeners(SWT.Selection, null);
				}
			}));
			saved = dbManager.loadTVSettings(game);
			assertFalse(saved.isActive());
			assertNull(saved.getServer());
		} finally {
			receiver.close();
			dbManager.deleteGame(game);
			parent.dispose();
		}
	}

	private TVWindow window(Shell parent, TGame game, DBManager dbManager, XMLManager xmlManager) {
		return new TVWindow(parent, bundle, game, dbManager, xmlManager, null) {
			@Override
			public int messageBox(String message, int type) {
				messages.add(message);
				return SWT.OK;
			}
		};
	}

	/**
	 * Opens the window and runs the steps in its event loop. A failing step closes the window and
	 * is thrown here, so that no error dialog waits for a click.
	 */
	private boolean open(final TVWindow window, final Runnable steps) throws Throwable {
		// Queued before window.open starts its loop, so the steps run once that loop dispatches,
		// while the shell is open.
		window.getDisplay().asyncExec(new Runnable() {
			public void run() {
				try {
					steps.run();
				} catch (Throwable t) {
					failure = t;
					// Disposing the shell ends window.open, so control comes back to open and the
					// failure is rethrown there.
					window.getShell().dispose();
				}
			}
		});
		boolean result = window.open();
		if (failure != null) {
			throw failure;
		}
		return result;
	}

	private static Button button(TVWindow window, String text) {
		for (Control c : controls(window.getShell())) {
			if (c instanceof Button && text.equals(((Button) c).getText())) {
				return (Button) c;
			}
		}
		// No match fails the step with the missing text as its message.
		throw new AssertionError(text);
	}

	/**
	 * The text fields in creation order: server, port, team 1, team 2, then the player names.
	 */
	private static List<Text> texts(TVWindow window) {
		List<Text> texts = new ArrayList<Text>();
		for (Control c : controls(window.getShell())) {
			if (c instanceof Text) {
				texts.add((Text) c);
			}
		}
		return texts;
	}

	private static List<Control> controls(Composite parent) {
		List<Control> list = new ArrayList<Control>();
		for (Control c : parent.getChildren()) {
			list.add(c);
			if (c instanceof Composite) {
				// Children follow their parent depth first, which gives texts its creation order.
				list.addAll(controls((Composite) c));
			}
		}
		return list;
	}
}
