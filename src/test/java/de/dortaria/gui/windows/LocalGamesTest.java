/*
 * Drives the start window and the game editor on local games: EditGameWindow subclasses queue
 * typed values and handler calls from the overridden loadData, and results are read back from the
 * database and from the first table of the start shell. typePlayer must be called just before the
 * handler that opens the player dialog, because its queued step fills in that dialog; row looks a
 * game number up in that table's first column.
 */
package de.dortaria.gui.windows;

import de.dortaria.actions.TAction;
import de.dortaria.beans.TGame;
import de.dortaria.beans.TGame.TGameStatus;
import de.dortaria.beans.TPlayer;
import de.dortaria.netcasting.Constants;

import java.io.File;
import java.util.Calendar;
import java.util.List;

import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.DateTime;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.Text;

/**
 * Jobs of the start window on local games: new game, edit, delete, export/import, filter.
 */
public class LocalGamesTest extends SwtCase {

	/** Types a player into the player dialog that opens next and presses OK. */
	private void typePlayer(final String name, final String surname, final int shirt) {
		later(() -> {
			List<Text> texts = find(top(), Text.class);
			texts.get(0).setText(name);
			texts.get(1).setText(surname);
			texts.get(2).setText(String.valueOf(shirt));
			// Formatted in the default locale, as a user would type it; the stored height must
			// come back as 1.95.
			texts.get(3).setText(String.format("%.2f", 1.95));
			// SWT DateTime months count from zero, so month 4 is May, as the 1990-05-17 assertion
			// expects.
			find(top(), DateTime.class).get(0).setDate(1990, 4, 17);
			click(top(), text("OKButton"));
		});
	}

	private Table list() {
		return find(start.getShell(), Table.class).get(0);
	}

	private int row(String number) {
		for (int i = 0; i < list().getItemCount(); i++) {
			if (list().getItem(i).getText(0).equals(number)) {
				return i;
			}
		}
		// -1 means the number is not listed, which testDeleteGame uses to check the removal.
		return -1;
	}

	/** Whether all of c lies inside its parent and its window. */
	private static boolean shown(Control c) {
		Rectangle r = c.getBounds();
		// map turns the bounds from parent coordinates into shell coordinates, so the same
		// bottom-right pixel can be checked against both client areas.
		Rectangle inWindow = c.getDisplay().map(c.getParent(), c.getShell(), r);
		// The test point is the last pixel inside the control: bounds at 10,10 sized 100 x 20 test
		// 109,29, which must lie in the parent and in the window.
		return c.getParent().getClientArea().contains(r.x + r.width - 1, r.y + r.height - 1)
				&& c.getShell().getClientArea().contains(inWindow.x + r.width - 1, inWindow.y + r.height - 1);
	}

	/** Jobs 1 and 2: a new game typed in with both rosters, listed, then edited. */
	public void testNewAndEditGame() throws Exception {
		drop("LG1");
		final TGame game = new TGame();
		final int[] hidden = new int[1];
		boolean saved = new EditGameWindow(start.getShell(), start.getResources(), start.dbManager,
				start.onlineManager, start.xmlManager, game) {
			@Override
			public void loadData() throws Exception {
				super.loadData();
				later(() -> {
					gameNumberText.setText("LG1");
					competitionText.setText("Cup");
					teamName1Text.setText("Alpha");
					teamShortName1Text.setText("ALP");
					teamName2Text.setText("Beta");
					teamShortName2Text.setText("BET");
					for (Control c : new Control[] { comissionerText, spectatorsText, channelText, assCoach1Text, assCoach2Text }) {
						// Counts the match info fields that would be cut off; the assertion
						// expects none.
						hidden[0] += shown(c) ? 0 : 1;
					}
					comissionerText.setText("Carl Comm");
					spectatorsText.setText("150");
					channelText.setText("Sport 1");
					assCoach2Text.setText("Ann Assist");
					// Too few players: the window stays open
					onSave();
					// i runs from 4 to 8: five players per team with shirts 4 to 8; team 2's fifth
					// player (index 4) is the one whose height is checked.
					for (int i = 4; i < 9; i++) {
						typePlayer("A", "Alpha" + i, i);
						onAddPlayer(1, team1Roster);
						typePlayer("B", "Beta" + i, i);
						onAddPlayer(2, team2Roster);
					}
					onSave();
				});
			}
		}.open();
		assertTrue(saved);
		assertEquals("match info fields outside the window", 0, hidden[0]);
		TPlayer p = game.getTeam1().getPlayers().get(0);
		assertEquals(Constants.DB_DATE_FORMAT.parse("1990-05-17"), p.getBirthDate());
		start.loadData();
		assertTrue(row("LG1") >= 0);
		TGame stored = start.dbManager.loadGame("LG1");
		assertEquals(game.getTeam1(), stored.getTeam1());
		assertEquals(game.getTeam2(), stored.getTeam2());
		assertEquals(1.95, stored.getTeam2().getPlayers().get(4).getHeight());
		assertEquals("Carl Comm", stored.getCommissioner());
		assertEquals(150, stored.getSpectators());
		assertEquals("Sport 1", stored.getTvChannel());
		assertEquals("Ann Assist", stored.getTeam2().getAssistantCoaches());

		final TGame edit = start.dbManager.loadGame("LG1");
		new EditGameWindow(start.getShell(), start.getResources(), start.dbManager,
				start.onlineManager, start.xmlManager, edit) {
			@Override
			public void loadData() throws Exception {
				super.loadData();
				later(() -> {
					competitionText.setText("League");
					team1Roster.select(0);
					// Queued before onEditPlayer opens the player dialog; the second text field is
					// the surname, which is checked afterwards as Changed.
					later(() -> {
						find(top(), Text.class).get(1).setText("Changed");
						click(top(), text("OKButton"));
					});
					onEditPlayer(1, team1Roster, team1Roster.getItem(0));
					onSave();
				});
			}
		}.open();
		stored = start.dbManager.loadGame("LG1");
		assertEquals("League", stored.getCompetition());
		assertEquals("Changed", stored.getTeam1().getPlayers().get(0).getSurname());
		// Editing a player keeps the roster at five.
		assertEquals(5, stored.getTeam1().getPlayers().size());
	}

	/** Job 3: only a local game is deleted. */
	public void testDeleteGame() throws Exception {
		saveGame("LG2", "Cup", "Alpha", "Beta", 5);
		start.loadData();
		list().select(row("LG2"));
		((TGame) list().getSelection()[0].getData()).setStatus(TGameStatus.Both);
		start.onDeleteGame();
		assertNotNull(start.dbManager.loadGame("LG2"));
		start.loadData();
		list().select(row("LG2"));
		start.onDeleteGame();
		assertEquals(-1, row("LG2"));
		assertNull(start.dbManager.loadGame("LG2"));
	}

	/** Job 4: export and import keep the game, its actions and their follow-up links. */
	public void testExportImport() throws Exception {
		TGame game = start.xmlManager.importGame("testgame.log");
		TAction child = null;
		for (TAction a : game.getActions()) {
			if (a.getFollowUpId() != null) {
				// Keeps the last action in the list that has a follow-up id.
				child = a;
			}
		}
		assertNotNull(child.getParentAction());
		assertTrue(child.getParentAction().getChildActions().contains(child));
		File file = new File("target/export-test.log");
		start.xmlManager.exportGame(game, file.getPath());
		TGame again = start.xmlManager.importGame(file.getPath());
		assertEquals(game, again);
		assertEquals(game.getActions(), again.getActions());
		// The action at the same position in the reimported list must link back to the same parent
		// id.
		assertEquals(child.getFollowUpId(), again.getActions().get(game.getActions().indexOf(child))
				.getParentAction().getId());
	}

	/** Job 8: the list filtered by competition, team and date. */
	public void testFilter() throws Exception {
		saveGame("LG3", "FilterCup", "Gamma", "Delta", 5);
		TGame old = saveGame("LG4", "FilterCup", "Gamma", "Omega", 5);
		Calendar day = Calendar.getInstance();
		// Calendar months count from zero, so month 1 is February, the same day that the
		// zero-based DateTime.setDate(2001, 1, 3) picks below.
		day.set(2001, 1, 3);
		old.setGameDate(day.getTime());
		start.dbManager.saveGame(old);
		saveGame("LG5", "OtherCup", "Omega", "Delta", 5);
		start.loadData();
		List<Combo> combos = find(start.getShell(), Combo.class);
		// The first combo filters by competition, the second by team; FilterCup lists LG3 and LG4.
		combos.get(0).select(combos.get(0).indexOf("FilterCup"));
		start.onFilter();
		assertEquals(2, list().getItemCount());
		combos.get(1).select(combos.get(1).indexOf("Omega"));
		start.onFilter();
		assertEquals(1, list().getItemCount());
		assertEquals("LG4", list().getItem(0).getText(0));
		// Entry 0 clears the competition filter, so Omega matches LG4 and LG5.
		combos.get(0).select(0);
		start.onFilter();
		assertEquals(2, list().getItemCount());
		find(start.getShell(), DateTime.class).get(0).setDate(2001, 1, 3);
		// The text-less check button sharing the combos' parent turns the date filter on; clicking
		// it updates the list without onFilter.
		Button check = find(start.getShell(), Button.class).stream()
				.filter(b -> b.getParent() == combos.get(0).getParent() && b.getText().isEmpty()).findFirst().get();
		click(check);
		assertEquals(1, list().getItemCount());
		assertEquals("LG4", list().getItem(0).getText(0));
		// Second click turns the date filter off again before the team filter is cleared.
		click(check);
		combos.get(1).select(0);
		start.onFilter();
		assertTrue(list().getItemCount() >= 3);
	}
}
