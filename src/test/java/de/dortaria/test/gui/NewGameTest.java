/*
 * Drives the game editor through SWTBot. The constructor builds an in-memory reference TGame, and
 * each test types that game's values into the window's text fields, combo boxes and date pickers,
 * then compares what dbManager loads for game number TG1 with the reference. Tests run in RunOrder
 * sequence and share only application and database state: the first removes any existing TG1 row,
 * the second creates it while checking that incomplete saves are refused, and the fourth edits it.
 * Widgets are located by index, so each bot.text(n) refers to the n-th text field of the active
 * window.
 */
package de.dortaria.test.gui;

import de.dortaria.beans.TGame;
import de.dortaria.beans.TPlayer;
import de.dortaria.beans.TPosition;
import de.dortaria.gui.GenericWindow;
import de.dortaria.test.RunOrder;

import java.util.Calendar;

import org.eclipse.swt.widgets.Shell;
import org.eclipse.swtbot.swt.finder.SWTBot;
import org.eclipse.swtbot.swt.finder.widgets.SWTBotTable;
import org.eclipse.swtbot.swt.finder.widgets.SWTBotTableItem;

public class NewGameTest extends SWTTestCase {
	/**
	 * Expected state of game TG1. JUnit 3 creates a new instance for each test method, so every
	 * test starts from the constructor's values, not from changes made by an earlier test.
	 */
	private TGame referenceGame;
	
	public NewGameTest(final String name) {
		super(name);
		referenceGame = new TGame();
		referenceGame.setGameNumber("TG1");
		final Calendar cal = Calendar.getInstance();
		cal.set(Calendar.YEAR, 2015);
		cal.set(Calendar.MONTH, Calendar.DECEMBER);
		cal.set(Calendar.DATE, 23);
		cal.set(Calendar.HOUR_OF_DAY, 18);
		cal.set(Calendar.MINUTE, 45);
		cal.set(Calendar.SECOND, 0);
		cal.set(Calendar.MILLISECOND, 0);
		// Every field down to milliseconds is set, so the value does not depend on when the test
		// runs.
		referenceGame.setGameDate(cal.getTime());
		referenceGame.getTeam1().setName("First team");
		referenceGame.getTeam2().setName("Second team");
		referenceGame.getTeam1().setShortName("ONE");
		referenceGame.getTeam2().setShortName("TWO");
		referenceGame.getTeam1().setCoach("C. Coach1");
		referenceGame.getTeam2().setCoach("C. Coach2");
		referenceGame.getTeam2().setAssistantCoaches("As. coach2");
		referenceGame.setSpectators(1234);
		referenceGame.setCompetition("Test competition");
		referenceGame.setPlace("Test place");
		referenceGame.setField(null);
		referenceGame.setCommissioner("K. Häberlöfen");
		referenceGame.setReferee1("Ž. Šėmaitūnas");
		referenceGame.setReferee2("Κ. Παπαδόγλου");
		referenceGame.setReferee3("М. Јовичић");
		referenceGame.setTv(2);
		referenceGame.setTvChannel("'http://203.0.113.78'");
		// One calendar serves both loops and advances 50 days per player, including players
		// without a birth date, so the second team's dates start 12 × 50 = 600 days after the
		// first team's.
		final Calendar birthDate = Calendar.getInstance();
		birthDate.set(Calendar.YEAR, 1974);
		birthDate.set(Calendar.MONTH, Calendar.MARCH);
		birthDate.set(Calendar.DATE, 13);
		birthDate.set(Calendar.HOUR_OF_DAY, 0);
		birthDate.set(Calendar.MINUTE, 0);
		birthDate.set(Calendar.SECOND, 0);
		birthDate.set(Calendar.MILLISECOND, 0);
		// Twelve players with shirt numbers 4 to 15. Optional fields follow the index: club only
		// for odd i, position except at i = 0 and 10, height only for i = 0, 3, 6, 9 (1.54, 1.69,
		// 1.84, 1.99), and birth date only for i = 0, 4, 8.
		for(int i = 0; i < 12; i++) {
			final TPlayer player = new TPlayer();
			final String tmp = String.valueOf(4 + i);
			player.setName("Name" + tmp);
			player.setSurname("Surname" + tmp);
			player.setShirtNumber(4 + i);
			player.setTeam(1);
			player.setClub(i % 2 == 0 ? null : "Club"+tmp);
			// Takes the (i % 10)-th element in the key collection's array order; addPlayer maps
			// the key back to a combo index through TPosition.keyIndex.
			player.setPosition(i % 10 > 0 ? (String)TPosition.getKeys().toArray()[i % 10] : null);
			player.setHeight(i % 3 == 0 ? (1.54 + 0.05 * i) : 0);
			player.setBirthDate(i % 4 == 0 ? birthDate.getTime() : null);
			referenceGame.getTeam1().getPlayers().add(player);
			birthDate.add(Calendar.DATE, 50);
		}
		for(int i = 0; i < 12; i++) {
			final TPlayer player = new TPlayer();
			final String tmp = String.valueOf(4 + i);
			player.setName("Name" + tmp);
			player.setSurname("Surname" + tmp);
			player.setShirtNumber(4 + i);
			player.setTeam(2);
			player.setClub(i % 2 == 0 ? null : "Club"+tmp);
			player.setPosition(i % 10 > 0 ? (String)TPosition.getKeys().toArray()[i % 10] : null);
			// Same pattern as the first team, but the heights are 1.61, 1.73, 1.85 and 1.97 for i
			// = 0, 3, 6, 9.
			player.setHeight(i % 3 == 0 ? (1.61 + 0.04 * i) : 0);
			player.setBirthDate(i % 4 == 0 ? birthDate.getTime() : null);
			referenceGame.getTeam2().getPlayers().add(player);
			birthDate.add(Calendar.DATE, 50);
		}
	}
	
	@RunOrder(order = 1)
	public void testIsUnique() { 
		// GenericWindow.SWT_TEST_RESULT is set to 64 around the delete clicks and back to 32
		// afterwards, so later tests start with 32.
		GenericWindow.SWT_TEST_RESULT = 64;
		final SWTBotTable startTable = bot.table();
		// Scans the start table for rows whose first column is TG1 and deletes them, so the game
		// number is free for testCreateNewGame.
		for (int cnt = 0; cnt < startTable.rowCount(); cnt++) {
			final SWTBotTableItem item = startTable.getTableItem(cnt);
			if ("TG1".equals(item.getText(0))) {
				startTable.select(cnt);
				bot.button("Delete game").click();
			}
		}
		GenericWindow.SWT_TEST_RESULT = 32;
	}
	
	@RunOrder(order = 2)
	public void testCreateNewGame() throws Exception {
		// Row count before creation; the end asserts that exactly one row was added.
		final int cnt = bot.table().rowCount();
		//New game
		bot.button("New game").click();
		final Shell shell = (Shell) bot.activeShell().widget;
		assertNotNull(shell);
		bot.tabItem(2);
		//1. Try to save without Game number (must throw error)
		bot.button("Save & Close").click();
		assertFalse(shell.isDisposed());
		//2. Type in Game number
		assertTrue(bot.text(0).isEnabled());
		bot.text(0).typeText(referenceGame.getGameNumber());
		//2.1 Save again
		bot.button("Save & Close").click();
		assertFalse(shell.isDisposed());
		//3. Type in Game date
		bot.dateTime(0).setDate(referenceGame.getGameDate());
		bot.dateTime(1).setDate(referenceGame.getGameDate());
		//4. Type in team1 name
		bot.text(10).setText(referenceGame.getTeam1().getName());
		//4.1 Save again
		bot.button("Save & Close").click();
		assertFalse(shell.isDisposed());
		//5. Type in team2 name
		bot.text(14).setText(referenceGame.getTeam2().getName());
		//5.1 Save again
		bot.button("Save & Close").click();
		assertFalse(shell.isDisposed());
		//6. Type in short names
		bot.text(11).setText(referenceGame.getTeam1().getShortName());
		//6.1 Save
		bot.button("Save & Close").click();
		assertFalse(shell.isDisposed());
		//7. Type in sort name2 and other fields of first team
		bot.text(15).setText(referenceGame.getTeam2().getShortName());
		bot.text(12).setText(referenceGame.getTeam1().getCoach());
		//8. Type in other fields of second team
		bot.text(16).setText(referenceGame.getTeam2().getCoach());
		// Team 1 has no assistant coaches in the reference, so its field gets an empty string
		// instead of null.
		bot.text(13).setText(referenceGame.getTeam1().getAssistantCoaches() != null ? referenceGame.getTeam1().getAssistantCoaches() : "");
		bot.text(17).setText(referenceGame.getTeam2().getAssistantCoaches() != null ? referenceGame.getTeam2().getAssistantCoaches() : "");
		//8.1 Save again with incorrect spectators fields
		bot.text(8).setText("test");
		bot.button("Save & Close").click();
		assertFalse(shell.isDisposed());
		//9. Type in other main tab fields fields
		bot.text(8).setText(String.valueOf(referenceGame.getSpectators()));
		bot.text(1).setText(referenceGame.getCompetition());
		bot.text(2).setText(referenceGame.getPlace());
		bot.text(7).setText(referenceGame.getCommissioner());
		bot.text(4).setText(referenceGame.getReferee1());
		bot.text(5).setText(referenceGame.getReferee2());
		bot.text(6).setText(referenceGame.getReferee3());
		bot.comboBox(0).setSelection(referenceGame.getTv());
		bot.text(9).setText(referenceGame.getTvChannel());
		//10. Try to save (should be saved successfuly)
		bot.button("Save & Close").click();
		assertFalse(shell.isDisposed());
		//11. Check the first team tab
		assertTrue(bot.tabItem(1).isActive());
		//12. Add first team players
		for(int i = 0; i < 12; i++) {
			// Adds all twelve team-1 players through the player dialog, in list order.
			addPlayer(bot, referenceGame.getTeam1().getPlayers().get(i));
		}
		//13. Delete last two players
		GenericWindow.SWT_TEST_RESULT = 64;
		// Deleting index 10 twice removes the players at positions 10 and 11 (shirts 14 and 15),
		// because the second row moves up after the first delete. remove(10) uses the int-index
		// overload, so the reference list stays aligned and keeps 10 players.
		bot.table().select(10);
		bot.button("Delete player").click();
		referenceGame.getTeam1().getPlayers().remove(10);
		bot.table().select(10);
		bot.button("Delete player").click();
		referenceGame.getTeam1().getPlayers().remove(10);
		//14. Try to save (should not be saved successfuly)
		bot.button("Save & Close").click();
		// With only ten players, the save is expected to be refused and the second team tab to be
		// active.
		assertFalse(shell.isDisposed());
		//15. Check the second team tab
		assertTrue(bot.tabItem(2).isActive());
		//16. Add second team players
		for(int i = 0; i < 12; i++) {
			addPlayer(bot, referenceGame.getTeam2().getPlayers().get(i));
		}
		//17. Edit last two players
		bot.table().select(10);
		bot.button("Edit player").click();
		// String.format uses the default locale, so 2.0 is typed as 2.00 with that locale's
		// decimal separator, matching how addPlayer types heights.
		bot.text(3).setText(String.format("%.2f", 2.0));
		referenceGame.getTeam2().getPlayers().get(10).setHeight(2.0);
		bot.text(0).setText("Augustine");
		referenceGame.getTeam2().getPlayers().get(10).setName("Augustine");
		// Clicks the dialog's first button to close it with the entered values, the same final
		// step that addPlayer uses.
		bot.button(0).click();
		bot.table().select(11);
		bot.button("Edit player").click();
		// Combo index 5 is paired with reference position GF, so the stored player matches the
		// reference.
		bot.comboBox(0).setSelection(5);
		referenceGame.getTeam2().getPlayers().get(11).setPosition("GF");
		bot.text(2).setText("22");
		referenceGame.getTeam2().getPlayers().get(11).setShirtNumber(22);
		bot.button(0).click();
		//18. Check saving
		bot.button("Save & Close").click();
		// Only now, with both rosters complete, must the window close.
		assertTrue(shell.isDisposed());
		assertEquals(bot.table().rowCount(), cnt + 1);	
		// Compares the whole persisted game, including the deletions and edits mirrored into
		// referenceGame above.
		assertEquals(dbManager.loadGame("TG1"), referenceGame);
	}
	
	/**
	 * Opens the player dialog on the active team tab and fills it. Name, surname and shirt number
	 * are always entered. Position, club and birth date are entered only when set, so otherwise
	 * those widgets keep their defaults. Height is typed with two decimals, or left empty when it
	 * is zero.
	 */
	@RunOrder(order = 3)
	private void addPlayer(final SWTBot bot, final TPlayer player) {
		final String playerNumber = String.valueOf(player.getShirtNumber());
		//Add player
		bot.button("Add player").click();
		//2. Type in unique shirt number 
		bot.text(2).setText(playerNumber);
		//3. Save player
		bot.text(0).setText(player.getName());
		bot.text(1).setText(player.getSurname());
		if(player.getPosition() != null) {
			// keyIndex turns the stored position key back into the combo index.
			bot.comboBox(0).setSelection((TPosition.keyIndex(player.getPosition())));
		}
		if(player.getClub() != null) {
			bot.text(4).setText(player.getClub());
		}
		if(player.getBirthDate() != null) {
			bot.dateTime().setDate(player.getBirthDate());
		}
		bot.text(3).setText(player.getHeight() > 0 ? String.format("%.2f", player.getHeight()) : "");
		bot.button(0).click();
	}
	
	@RunOrder(order = 4)
	public void testEditGame() throws Exception {
		// Here referenceGame is fresh: team 1 still has all twelve players and team 2 has no
		// edits. The steps below therefore return the stored rosters to the constructor's values
		// and change only spectators and competition.
		final int cnt = bot.table().rowCount();
		// Selects the first row of the start table; because the final assertion loads TG1, this
		// relies on TG1 being listed first.
		bot.table().select(0);
		//1. Edit game
		bot.button("Edit game").click();
		final Shell shell = (Shell) bot.activeShell().widget;
		bot.text(8).setText("3456");
		referenceGame.setSpectators(3456);
		bot.text(1).setText("Friendly game");
		referenceGame.setCompetition("Friendly game");
		// Clearing the team-1 name must block the save; the name is restored right after.
		bot.text(10).setText("");
		bot.button("Save & Close").click();
		assertFalse(shell.isDisposed());
		bot.text(10).setText(referenceGame.getTeam1().getName());
		//2. Check first tab
		bot.tabItem(1).activate();
		// Team 1 was saved with ten players, shirts 4 to 13. Deleting index 9 and then adding
		// reference players 9 to 11 (shirts 13, 14, 15) brings the team back to twelve.
		bot.table().select(9);
		bot.button("Delete player").click();
		addPlayer(bot, referenceGame.getTeam1().getPlayers().get(9));
		addPlayer(bot, referenceGame.getTeam1().getPlayers().get(10));
		addPlayer(bot, referenceGame.getTeam1().getPlayers().get(11));
		//3. Check second tab
		bot.tabItem(2).activate();
		bot.table().select(10);
		bot.button("Edit player").click();
		// Types back the constructor's height and name for player 10, undoing the edits made in
		// testCreateNewGame.
		bot.text(3).setText(String.format("%.2f", referenceGame.getTeam2().getPlayers().get(10).getHeight()));
		bot.text(0).setText(referenceGame.getTeam2().getPlayers().get(10).getName());
		bot.button(0).click();
		bot.table().select(11);
		bot.button("Edit player").click();
		// Restores player 11's original position and shirt number 15.
		bot.comboBox(0).setSelection(TPosition.keyIndex(referenceGame.getTeam2().getPlayers().get(11).getPosition()));
		bot.text(2).setText(String.valueOf(referenceGame.getTeam2().getPlayers().get(11).getShirtNumber()));
		bot.button(0).click();
		//4. Check saving
		bot.button("Save & Close").click();
		assertTrue(shell.isDisposed());
		// Editing must not change the number of games.
		assertEquals(bot.table().rowCount(), cnt);
		assertEquals(dbManager.loadGame("TG1"), referenceGame);
	}
}
