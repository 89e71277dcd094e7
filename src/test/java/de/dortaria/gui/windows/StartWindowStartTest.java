/*
 * Checks that a start window built over a database holding game START1 lists that game in the
 * first column of its games table and offers one popup menu item per report type.
 * ProbedStartWindow reads the window's gamesList and popupMenu. Its close disposes shell and
 * display from a finally block, so a failed assertion still releases the Display.
 */
package de.dortaria.gui.windows;

import de.dortaria.beans.TConfiguration;
import de.dortaria.beans.TGame;
import de.dortaria.netcasting.DBManager;
import de.dortaria.netcasting.XMLManager;
import de.dortaria.reports.GenericReport.ReportType;

import junit.framework.TestCase;

import org.eclipse.swt.widgets.TableItem;

/**
 * The program's start: the start window lists the games of the database and offers every report
 * type in the list's right-click menu.
 */
public class StartWindowStartTest extends TestCase {
	static class ProbedStartWindow extends StartWindow {
		boolean lists(String gameNumber) {
			for (TableItem item : gamesList.getItems())
				if (gameNumber.equals(item.getText(0)))
					return true;
			return false;
		}

		int reportItems() {
			return popupMenu.getItemCount();
		}

		void close() {
			shell.dispose();
			display.dispose();
		}
	}

	public void testStartListsGamesAndReports() throws Exception {
		TGame game = new XMLManager().importGame("testgame.log");
		game.setGameNumber("START1");
		// The start's update check goes to a closed port on this machine.
		TConfiguration.getInstance().setStr("update_server", "127.0.0.1:1");
		TConfiguration.getInstance().save();
		DBManager dbManager = new DBManager();
		// The imported game is saved only when no game START1 is stored yet, so later runs keep
		// the stored copy as it is.
		if (dbManager.loadGame("START1") == null)
			dbManager.saveGame(game);
		ProbedStartWindow window = new ProbedStartWindow();
		try {
			assertTrue(window.lists("START1"));
			assertEquals(ReportType.values().length, window.reportItems());
		} finally {
			window.close();
		}
	}
}
