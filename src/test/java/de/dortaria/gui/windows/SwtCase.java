/*
 * Gives each window test a fresh start window and the means to act as its user. setUp builds the
 * start window and keeps its Display, which tearDown disposes. Steps passed to later run in the
 * loop of the next modal window. If a step throws, the throw is kept, the other shells are closed
 * so their loops return, and runTest rethrows it once the test body ends. The other helpers find
 * controls, send them selection and key events, and store or remove games through the start
 * window's DBManager.
 */
package de.dortaria.gui.windows;

import de.dortaria.beans.TConfiguration;
import de.dortaria.beans.TGame;
import de.dortaria.beans.TPlayer;
import de.dortaria.beans.TTeam;
import de.dortaria.gui.GenericWindow;

import java.util.ArrayList;
import java.util.List;

import junit.framework.TestCase;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Widget;

/**
 * Base of the window tests: a start window (with its own Display and a DBManager on user.home),
 * message boxes answered with YES, and small helpers that find controls and send them the events
 * a user would.
 */
public abstract class SwtCase extends TestCase {

	protected StartWindow start;
	protected Display display;
	/** What a step run by later threw: it closes the windows, and the test fails with it. */
	private Throwable failure;

	@Override
	protected void setUp() throws Exception {
		GenericWindow.SWT_TEST_RESULT = SWT.YES;
		// The start's update check goes to a closed port on this machine.
		TConfiguration.getInstance().setStr("update_server", "127.0.0.1:1");
		TConfiguration.getInstance().save();
		start = new StartWindow();
		display = start.getDisplay();
	}

	@Override
	protected void tearDown() throws Exception {
		display.dispose();
	}

	@Override
	@SuppressWarnings("finally")
	protected void runTest() throws Throwable {
		try {
			super.runTest();
		} finally {
			// Throwing from finally replaces any exception the test body threw with the stored
			// one, which is why the finally warning is suppressed.
			if (failure != null) {
				throw failure;
			}
		}
	}

	/**
	 * Runs r from the event loop of whatever modal window is open next. If r fails, every window
	 * but the start window closes (the program would show its error window and wait).
	 */
	protected void later(Runnable r) {
		display.asyncExec(() -> {
			try {
				r.run();
			} catch (Throwable t) {
				// Only the first throw is kept; later ones are dropped.
				failure = failure == null ? t : failure;
				for (Shell shell : display.getShells()) {
					if (shell != start.getShell()) {
						shell.dispose();
					}
				}
			}
		});
	}

	/** The controls of one type under c, in creation order. */
	protected static <T extends Widget> List<T> find(Composite c, Class<T> type) {
		List<T> found = new ArrayList<T>();
		for (Control child : c.getChildren()) {
			// A matching Composite is added and then searched too, so the list is depth first with
			// each parent before its children.
			if (type.isInstance(child)) {
				found.add(type.cast(child));
			}
			if (child instanceof Composite) {
				found.addAll(find((Composite) child, type));
			}
		}
		return found;
	}

	/** The newest open shell (the modal dialog on top). */
	protected Shell top() {
		Shell[] shells = display.getShells();
		// Scans from the end of the array and takes the last shell that is neither disposed nor
		// hidden; null if there is none.
		for (int i = shells.length - 1; i >= 0; i--) {
			if (!shells[i].isDisposed() && shells[i].isVisible()) {
				return shells[i];
			}
		}
		return null;
	}

	/** Clicks the visible button of shell s whose text (without mnemonics) is text. */
	protected void click(Shell s, String text) {
		for (Button b : find(s, Button.class)) {
			// Ampersands are stripped on both sides, so "&Save" and "Save" match; the first
			// visible match is clicked.
			if (b.isVisible() && b.getText().replace("&", "").equals(text.replace("&", ""))) {
				click(b);
				return;
			}
		}
		fail("no button " + text);
	}

	protected static void click(Widget w) {
		// Toggle and check buttons flip their selection before the listeners run, as a real click
		// does.
		if (w instanceof Button && (w.getStyle() & (SWT.TOGGLE | SWT.CHECK)) != 0) {
			((Button) w).setSelection(!((Button) w).getSelection());
		}
		if (w instanceof Button && (w.getStyle() & SWT.RADIO) != 0) {
			// Every radio button under the same parent, nested ones included, is set, so only w
			// ends up selected.
			for (Button b : find(((Button) w).getParent(), Button.class)) {
				if ((b.getStyle() & SWT.RADIO) != 0) {
					b.setSelection(b == w);
				}
			}
		}
		w.notifyListeners(SWT.Selection, new Event());
	}

	/** One press of the Delete key on c: key down, then key up. */
	protected static void pressDelete(Control c) {
		Event e = new Event();
		e.character = SWT.DEL;
		e.keyCode = SWT.DEL;
		// Both notifications share one Event, so a change a KeyDown listener makes to it is seen
		// by KeyUp.
		c.notifyListeners(SWT.KeyDown, e);
		c.notifyListeners(SWT.KeyUp, e);
	}

	protected String text(String key) {
		return start.getResources().getString(key);
	}

	/** Deletes the game of that number, if it is stored. */
	protected void drop(String number) throws Exception {
		TGame game = start.dbManager.loadGame(number);
		if (game != null) {
			start.dbManager.deleteGame(game);
		}
	}

	/** Saves a local game with players #4..#(3+n) in both teams. */
	protected TGame saveGame(String number, String competition, String team1, String team2, int n) throws Exception {
		drop(number);
		TGame game = new TGame();
		game.setGameNumber(number);
		game.setCompetition(competition);
		fill(game.getTeam1(), 1, team1, n);
		fill(game.getTeam2(), 2, team2, n);
		start.dbManager.saveGame(game);
		return game;
	}

	private static void fill(TTeam team, int nr, String name, int n) {
		team.setName(name);
		// substring(0, 3) needs a team name of at least three characters.
		team.setShortName(name.substring(0, 3));
		// Shirts start at 4: with n = 3 the players are #4, #5 and #6, with surnames name4 to
		// name6.
		for (int i = 4; i < 4 + n; i++) {
			TPlayer p = new TPlayer();
			p.setTeam(nr);
			p.setShirtNumber(i);
			p.setName("N" + i);
			p.setSurname(name + i);
			team.getPlayers().add(p);
		}
	}
}
