package de.dortaria.test.gui;

import de.dortaria.actions.TAction;
import de.dortaria.actions.TActionFactory;
import de.dortaria.actions.TActionFactory.TActionType;
import de.dortaria.actions.TAssistAction;
import de.dortaria.actions.TFoulAction;
import de.dortaria.actions.TFreeThrowAction;
import de.dortaria.actions.TReboundAction;
import de.dortaria.actions.TShotAction;
import de.dortaria.actions.TSubstitutionAction;
import de.dortaria.actions.TTimeoutAction;
import de.dortaria.actions.TTurnoverAction;
import de.dortaria.beans.TGame;
import de.dortaria.gui.GenericWindow;
import de.dortaria.test.RunOrder;

import java.util.Calendar;

import org.eclipse.jface.bindings.keys.KeyStroke;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Shell;

/**
 * Test the window showing and editing the history of a game.
 */
public class HistoryTest extends SWTTestCase {
	/**
	 * Static so it survives between tests: JUnit 3 builds a new instance for every test method.
	 * The null check in setUp then opens the game window only once, and each test starts from the
	 * window and data the earlier test left behind.
	 */
	static TGame game = null;

	/**
	 * Pause in milliseconds before reloading from the database or reopening the editor, giving the
	 * save time to finish.
	 */
	private static final int SLEEP_TIME = 1500;

	public HistoryTest(String name) {
		super(name);
	}

	@Override
	protected void setUp() throws Exception {
		super.setUp();

		// Only the first test opens the game; the rest reuse the open editor. This is why the
		// RunOrder numbers cannot be reordered or run alone.
		if (game == null) {
			// select game first row
			bot.table().select(0);
			// load game
			game = dbManager.loadGame("TG1");

			bot.button("Open game").click();
			bot.menu("Game").menu("Edit actions").click();
		}
	}

	/** Test the disabled and enabled state of the buttons */
	@RunOrder(order = 1)
	public void testButtonsEnabled() throws Exception {
		// check number of lines
		assertEquals(91, bot.table(1).rowCount());

		// Nothing is selected yet, so edit and the two move buttons all start disabled.
		assertFalse(bot.button(3).isEnabled()); // edit
		assertFalse(bot.button(4).isEnabled()); // move up
		assertFalse(bot.button(5).isEnabled()); // move down

		// select single row
		bot.table(1).select(11);

		assertTrue(bot.button(3).isEnabled()); // edit
		assertTrue(bot.button(4).isEnabled()); // move up
		assertTrue(bot.button(5).isEnabled()); // move down

		// select non-adjacent rows
		bot.table(1).select(5, 30, 68);

		// Edit and move need a single row or a block of adjacent rows. A scattered selection
		// disables all three.
		assertFalse(bot.button(3).isEnabled()); // edit
		assertFalse(bot.button(4).isEnabled()); // move up
		assertFalse(bot.button(5).isEnabled()); // move down
		
		// select adjacent rows
		bot.table(1).select(41, 42, 43);

		assertTrue(bot.button(3).isEnabled()); // edit
		assertTrue(bot.button(4).isEnabled()); // move up
		assertTrue(bot.button(5).isEnabled()); // move down
	}

	/**
	 * Test the filter by event type
	 */
	@RunOrder(order = 2)
	public void testFilterType() throws Exception {
		// Test event type
		// uncheck all
		for (int i = 0; i < bot.tree(0).rowCount(); i++) {
			// The tree is read again on every pass, so unchecking does not change the row count
			// that bounds the loop.
			bot.tree(0).getAllItems()[i].uncheck();
		}

		// apply filter
		bot.button("Apply filter").click();

		// With no event type checked the filter shows nothing. Each later check adds that type's
		// rows, so the expected counts add up and end at the full 91.
		assertEquals(0, bot.table(1).rowCount());

		bot.tree(0).getAllItems()[0].check();
		bot.button("Apply filter").click();
		assertEquals(5, bot.table(1).rowCount());

		bot.tree(0).getAllItems()[1].check();
		bot.button("Apply filter").click();
		assertEquals(7, bot.table(1).rowCount());

		bot.tree(0).getAllItems()[2].check();
		bot.button("Apply filter").click();
		assertEquals(16, bot.table(1).rowCount());

		bot.tree(0).getAllItems()[3].check();
		bot.button("Apply filter").click();
		assertEquals(27, bot.table(1).rowCount());

		bot.tree(0).getAllItems()[4].check();
		bot.button("Apply filter").click();
		assertEquals(35, bot.table(1).rowCount());

		bot.tree(0).getAllItems()[5].check();
		bot.button("Apply filter").click();
		assertEquals(42, bot.table(1).rowCount());

		bot.tree(0).getAllItems()[6].check();
		bot.button("Apply filter").click();
		assertEquals(53, bot.table(1).rowCount());

		bot.tree(0).getAllItems()[7].check();
		bot.button("Apply filter").click();
		assertEquals(56, bot.table(1).rowCount());

		bot.tree(0).getAllItems()[8].check();
		bot.button("Apply filter").click();
		assertEquals(74, bot.table(1).rowCount());

		bot.tree(0).getAllItems()[9].check();
		bot.button("Apply filter").click();
		assertEquals(79, bot.table(1).rowCount());

		bot.tree(0).getAllItems()[10].check();
		bot.button("Apply filter").click();
		assertEquals(91, bot.table(1).rowCount());
	}

	/** Test filter playing Team */
	@RunOrder(order = 3)
	public void testFilterTeam() throws Exception {

		// Test playing team
		bot.radio(1).click();
		bot.button("Apply filter").click();
		// Each team radio shows only that team's rows. Both counts must be checked against the
		// data in TG1, not against each other.
		assertEquals(43, bot.table(1).rowCount());

		bot.radio(0).click();
		bot.button("Apply filter").click();
		assertEquals(38, bot.table(1).rowCount());
		
		bot.table(1).select(0);
		// While a team filter is active, edit and move stay disabled even with a row selected.
		assertFalse(bot.button(3).isEnabled()); // edit
		assertFalse(bot.button(4).isEnabled()); // move up
		assertFalse(bot.button(5).isEnabled()); // move down
		
		// Radio 2 removes the team filter, and the buttons work again.
		bot.radio(2).click();
		bot.button("Apply filter").click();
		
		bot.table(1).select(0);
		assertTrue(bot.button(3).isEnabled()); // edit
		assertTrue(bot.button(4).isEnabled()); // move up
		assertTrue(bot.button(5).isEnabled()); // move down
	}

	/** Test filter player */
	@RunOrder(order = 4)
	public void testFilterPlayer() throws Exception {
		// Start with every player unchecked, which empties the table. Each checked player then
		// adds rows.
		for (int i = 0; i < bot.table(0).rowCount(); i++) {
			bot.table(0).getTableItem(i).uncheck();
		}
		bot.button("Apply filter").click();
		assertEquals(0, bot.table(1).rowCount());

		bot.table(0).getTableItem(1).check();
		bot.button("Apply filter").click();
		assertEquals(5, bot.table(1).rowCount());

		bot.table(0).getTableItem(4).check();
		bot.button("Apply filter").click();
		assertEquals(10, bot.table(1).rowCount());

		// This player adds no rows, so the count stays at 10.
		bot.table(0).getTableItem(7).check();
		bot.button("Apply filter").click();
		assertEquals(10, bot.table(1).rowCount());

		bot.table(0).getTableItem(12).check();
		bot.button("Apply filter").click();
		assertEquals(15, bot.table(1).rowCount());

		// uncheck an event type, it does not change the number of rows
		bot.tree(0).getAllItems()[9].uncheck();
		bot.button("Apply filter").click();
		assertEquals(15, bot.table(1).rowCount());

		bot.table(0).getTableItem(15).check();
		bot.button("Apply filter").click();
		assertEquals(22, bot.table(1).rowCount());

		// Restore every type and player so the next test sees all 91 rows again.
		bot.tree(0).getAllItems()[9].check();
		for (int i = 0; i < bot.table(0).rowCount(); i++) {
			bot.table(0).getTableItem(i).check();
		}

		bot.button("Apply filter").click();
		assertEquals(91, bot.table(1).rowCount());
	}

	/** Test filter time */
	@RunOrder(order = 5)
	public void testFilterTime() throws Exception {
		// Combo index 2 is a preset time mode that matches 4 actions.
		bot.comboBox(0).setSelection(2);
		bot.button("Apply filter").click();
		assertEquals(4, bot.table(1).rowCount());
		
		// set filter
		Calendar c = Calendar.getInstance();
		// The date part is fixed at the epoch in the default time zone, so only the hour, minute
		// and second set below vary. The range here is 00:06:20 to 00:08:01.
		c.setTimeInMillis(0);
		c.set(Calendar.HOUR_OF_DAY, 0);
		c.set(Calendar.MINUTE, 6);
		c.set(Calendar.SECOND, 20);
		
		bot.dateTime(0).setDate(c.getTime());
		
		c.set(Calendar.MINUTE, 8);
		c.set(Calendar.SECOND, 1);
		
		bot.dateTime(1).setDate(c.getTime());
		
		bot.button("Apply filter").click();
		
		// check that range mode has been automatically selected
		assertEquals(0, bot.comboBox(0).selectionIndex());
		
		// game time filter should select just 22 actions
		assertEquals(22, bot.table(1).rowCount());
		
		// combine with team filter
		bot.radio(0).click();
		// No Apply click here: clicking a team radio is expected to refilter the table by itself.
		assertEquals(8, bot.table(1).rowCount());

		bot.radio(2).click();
		assertEquals(22, bot.table(1).rowCount());
		
		// select another time mode
		bot.comboBox(0).setSelection(4);
		bot.button("Apply filter").click();
		assertEquals(4, bot.table(1).rowCount());
				
		// restore filter
		bot.comboBox(0).setSelection(0);
		bot.button("Apply filter").click();
		assertEquals(91, bot.table(1).rowCount());
	}

	/**
	 * Test moves of actions that are refused
	 */
	@RunOrder(order = 6)
	public void testMoveFail() throws Exception {

		// Static field: this value stays in force for every later test until it is assigned again.
		// Here it is set to 32 before moves this test expects to be refused.
		GenericWindow.SWT_TEST_RESULT = 32;

		// try to move an action up
		bot.table(1).select(5);
		// A refused move must leave the selected row where it was.
		bot.button(4).click();
		// check that the selection is unmodified
		assertEquals(bot.table(1).selection().get(0).toString(), getRowText(
				bot.table(1).getTableItem(5), 8));

		// try to move an action down
		bot.table(1).select(5);
		bot.button(5).click();
		assertEquals(bot.table(1).selection().get(0).toString(), getRowText(
				bot.table(1).getTableItem(5), 8));

		// try to move another action up
		bot.table(1).select(6);
		bot.button(4).click();
		assertEquals(bot.table(1).selection().get(0).toString(), getRowText(
				bot.table(1).getTableItem(6), 8));

		// try to move a end quarter
		bot.table(1).select(1); // quarter 1
		// After a move down on the quarter row, the selection is expected at row 2.
		bot.button(5).click(); // move down
		assertEquals(bot.table(1).selection().get(0).toString(), getRowText(
				bot.table(1).getTableItem(2), 8)); // move down
	}

	/**
	 * Test moves of actions that are accepted and saved
	 */
	@RunOrder(order = 7)
	public void testMoveSuccess() throws Exception {

		// Set to 64 before moves this test expects to be accepted and saved.
		GenericWindow.SWT_TEST_RESULT = 64;

		// move up two actions
		bot.table(1).select(31, 32);
		// Two clicks move rows 31-32 up two places, to 29-30. The selection must follow the moved
		// rows.
		bot.button(4).click();
		bot.button(4).click();
		assertEquals(bot.table(1).selection().get(0).toString(), getRowText(
				bot.table(1).getTableItem(29), 8));
		assertEquals(bot.table(1).selection().get(1).toString(), getRowText(
				bot.table(1).getTableItem(30), 8));
		// save
		bot.button(1).click();

		// Reload to check the saved order in the database, not just what the table shows.
		game = dbManager.loadGame("TG1");
		assertEquals(TActionType.Steal, game.getActions().get(50)
				.getActionType());
		assertEquals(TActionType.Turnover, game.getActions().get(51)
				.getActionType());

		// move down three actions
		bot.table(1).select(13, 14, 15);
		// Three clicks move rows 13-15 down three places, to 16-18.
		bot.button(5).click();
		bot.button(5).click();
		bot.button(5).click();
		assertEquals(bot.table(1).selection().get(0).toString(), getRowText(
				bot.table(1).getTableItem(16), 8));
		assertEquals(bot.table(1).selection().get(1).toString(), getRowText(
				bot.table(1).getTableItem(17), 8));
		assertEquals(bot.table(1).selection().get(2).toString(), getRowText(
				bot.table(1).getTableItem(18), 8));

		//save
		bot.button(0).click();

		game = dbManager.loadGame("TG1");
		assertEquals(TActionType.Foul, game.getActions().get(34).getActionType());
		assertEquals(TActionType.Substitution, game.getActions().get(35)
				.getActionType());
		assertEquals(TActionType.FreeThrow, game.getActions().get(36)
				.getActionType());

		// Wait for the save, then reopen the action editor for the following tests.
		bot.sleep(SLEEP_TIME);
		bot.menu("Game").menu("Edit actions").click();
	}

	/**
	 * Test a sequence of operations: edit some rows, delete rows and save
	 */
	@RunOrder(order = 8)
	public void testEditDelete() throws Exception {

		// Counted before any edit, so the final checks are relative and not tied to 91.
		int nrofrows = bot.table(1).rowCount();

		// edit some actions
		bot.table(1).select(13, 14, 15);

		// Taken from the game reloaded in testMoveSuccess. The time set on it is the value
		// expected to be read back after the edit is saved.
		TAction a = game.getActions().get(74);

		a.setGameTime("00:09:00");
		bot.table(1).pressShortcut(SWT.CTRL, 'e');
		// edit time
		Calendar cal = Calendar.getInstance();
		cal.setTimeInMillis(0);
		cal.set(Calendar.HOUR_OF_DAY, 1);
		cal.set(Calendar.MINUTE, 0);
		bot.dateTime(0).setDate(cal.getTime());
		bot.button("OK").click();

		// select three rows
		bot.table(1).select(16, 17, 18);

		// delete the action
		bot.table(1).pressShortcut(KeyStroke.getInstance(SWT.DEL));
		
		// check deleted actions
		assertEquals(nrofrows - 3, bot.table(1).rowCount());

		// Set before saving so the save dialog takes the 64 path.
		GenericWindow.SWT_TEST_RESULT = 64;

		bot.button(1).click();
		bot.sleep(SLEEP_TIME);

		game = dbManager.loadGame("TG1");

		// Reload so the edited time and the deletions are checked as they are stored.
		assertEquals(a, (TAction) game.getActions().get(74));
		// check deleted actions
		assertEquals(nrofrows - 3, game.getActions().size());
	}
	/**
	 * Add a new assist
	 */
	@RunOrder(order = 9)
	public void testAddAssist() throws Exception {

		// Set back to 32 while the dialogs are filled in; it goes to 64 only just before Save.
		GenericWindow.SWT_TEST_RESULT = 32;

		// Built with the values the dialog steps below enter, for comparison after the save.
		TAssistAction action = (TAssistAction) TActionFactory.createAction(
				TActionType.Assist, game);
		action.setQuarter(3);
		action.setGameTime("00:30:00");
		action.setTeam(2);
		action.setPlayer(4);

		// select the row before the new action
		bot.table(1).select(5);

		// click on add button
		bot.button("Add").click();

		// get new window instance
		Shell shellActions = (Shell) bot.activeShell().widget;

		// click ok without action selection
		bot.button("OK").click();

		// OK with no action type chosen must keep the chooser open.
		assertFalse(shellActions.isDisposed());

		// choose assist
		bot.radio(0).click();

		// click ok
		bot.button("OK").click();

		// check that the window is closed
		assertTrue(shellActions.isDisposed());

		// get new window instance
		Shell shellAddAssist = (Shell) bot.activeShell().widget;

		// set event time
		Calendar cal = Calendar.getInstance();
		cal.setTimeInMillis(0);
		cal.set(Calendar.HOUR_OF_DAY, 0);
		cal.set(Calendar.MINUTE, 0);

		bot.dateTime(0).setDate(cal.getTime());

		// click ok
		bot.button("OK").click();

		// OK is expected to be refused until the recipient team is set, then again until the
		// recipient player is set.
		assertFalse(shellAddAssist.isDisposed());

		// set recipient team
		bot.comboBox(0).setSelection(1);

		// click ok
		bot.button("OK").click();

		assertFalse(shellAddAssist.isDisposed());

		// set recipient player
		bot.comboBox(1).setSelection(1);

		// click ok
		bot.button("OK").click();

		// check that the window is closed
		assertTrue(shellAddAssist.isDisposed());

		// save the changes
		GenericWindow.SWT_TEST_RESULT = 64;
		bot.button("Save").click();

		// wait that the action is saved
		bot.sleep(SLEEP_TIME);

		// The expected index counts from the end of the list by the selected row. 88 actions
		// remain after testEditDelete, the assist makes 89, and 89 - 1 - 5 = 83. The later add
		// tests use size - 1 - selected row the same way.
		game = dbManager.loadGame("TG1");

		// check added assist
		assertEquals(action, game.getActions().get(83));
	}

	/**
	 * Add a new foul
	 */
	@RunOrder(order = 10)
	public void testAddFoul() throws Exception {

		GenericWindow.SWT_TEST_RESULT = 32;

		// select the row above the new foul
		bot.table(1).select(3);

		TFoulAction action = (TFoulAction) TActionFactory.createAction(
				TActionType.Foul, game);
		action.setQuarter(4);
		action.setGameTime("00:30:25");
		action.setTeam(1);
		action.setPlayer(12);
		action.setType(TFoulAction.TFoulType.Personal);
		action.setPlayerReceived(15);
		action.setKind(TFoulAction.TFoulKind.NonShooting);
		action.setShotsAwarded(0);

		// click on add button
		bot.button("Add").click();

		// choose foul
		bot.radio(2).click();

		// click ok
		bot.button("OK").click();

		// get new window instance
		Shell shellActions = (Shell) bot.activeShell().widget;

		// click ok without any input
		bot.button("OK").click();

		// This shell is taken after the type chooser closes, so it is the foul editor itself. OK
		// with empty fields must leave it open.
		assertFalse(shellActions.isDisposed());

		// set event time
		Calendar cal = Calendar.getInstance();
		cal.setTimeInMillis(0);
		cal.set(Calendar.HOUR_OF_DAY, 9);
		cal.set(Calendar.MINUTE, 35);
		bot.dateTime(0).setDate(cal.getTime());

		// select team
		bot.comboBox(0).setSelection(0);

		// select player
		bot.comboBox(1).setSelection(8);

		// click ok without received selection
		bot.button("OK").click();

		assertFalse(shellActions.isDisposed());

		// select team received
		bot.comboBox(2).setSelection(0);

		// select player received
		bot.comboBox(3).setSelection(11);

		// click ok without type selection
		bot.button("OK").click();

		assertFalse(shellActions.isDisposed());

		// select type
		bot.comboBox(4).setSelection(0);

		// select shots awarded
		bot.text(0).setText("3");

		// click ok with the wrong shots awarded
		bot.button("OK").click();

		// Three shots awarded do not fit the non-shooting foul described by the expected action,
		// so OK must be refused. Zero is accepted below.
		assertFalse(shellActions.isDisposed());

		// select shots awarded
		bot.text(0).setText("0");

		// click ok
		bot.button("OK").click();

		// check that the window is closed
		assertTrue(shellActions.isDisposed());

		GenericWindow.SWT_TEST_RESULT = 64;

		bot.button("Save").click();

		bot.sleep(SLEEP_TIME);

		game = dbManager.loadGame("TG1");

		// Row 3 was selected, so the new foul is expected at size - 1 - 3.
		assertEquals(action, game.getActions().get(
				game.getActions().size() - 1 - 3));
	}

	/**
	 * Add a new free throw
	 */
	@RunOrder(order = 11)
	public void testAddFreeThrow() throws Exception {

		GenericWindow.SWT_TEST_RESULT = 32;

		// select the row above the new free throw
		bot.table(1).select(4);

		TFreeThrowAction action = (TFreeThrowAction) TActionFactory
				.createAction(TActionType.FreeThrow, game);
		action.setQuarter(4);
		action.setGameTime("00:30:29");
		action.setTeam(2);
		action.setPlayer(6);
		action.setThrowsLeft(1);
		action.setThrowNumber(1);
		action.setMade(TFreeThrowAction.TFreeThrowMade.Made);
		action.setFromTurnover(true);

		// click on add button
		bot.button("Add").click();

		// choose free throw
		bot.radio(3).click();

		// click ok
		bot.button("OK").click();

		// get new window instance
		Shell shellActions = (Shell) bot.activeShell().widget;

		// click ok without any input
		bot.button("OK").click();

		assertFalse(shellActions.isDisposed());

		// set event time
		Calendar cal = Calendar.getInstance();
		cal.setTimeInMillis(0);
		cal.set(Calendar.HOUR_OF_DAY, 9);
		cal.set(Calendar.MINUTE, 31);
		bot.dateTime(0).setDate(cal.getTime());

		// select team
		bot.comboBox(0).setSelection(1);

		// select player
		bot.comboBox(1).setSelection(3);

		// click ok
		bot.button("OK").click();

		// Team and player alone are not enough; throws left, throw number and type are still
		// required.
		assertFalse(shellActions.isDisposed());

		// set throws left
		bot.text(0).setText("1");

		bot.text(1).setText("1");

		// select type
		bot.comboBox(2).setSelection(0);

		// check the options
		bot.checkBox(0).select();
		// The three check boxes are all selected to match the expected action's options, such as
		// from-turnover.
		bot.checkBox(1).select();

		bot.checkBox(2).select();

		// click ok
		bot.button("OK").click();

		// check that the window is closed
		assertTrue(shellActions.isDisposed());

		// save the action
		GenericWindow.SWT_TEST_RESULT = 64;
		bot.button("Save").click();

		// wait before check
		bot.sleep(SLEEP_TIME);
		game = dbManager.loadGame("TG1");

		// check action
		assertEquals(action, game.getActions().get(
				game.getActions().size() - 1 - 4));
	}

	/**
	 * Add a new rebound
	 */
	@RunOrder(order = 12)
	public void testAddRebound() throws Exception {

		GenericWindow.SWT_TEST_RESULT = 32;

		// selection row before the new action
		bot.table(1).select(4);

		TReboundAction action = (TReboundAction) TActionFactory.createAction(
				TActionType.Rebound, game);
		action.setQuarter(4);
		action.setGameTime("00:30:58");
		action.setTeam(1);
		action.setPlayer(10);
		action.setType(TReboundAction.TReboundType.Defensive);

		// click on add button
		bot.button("Add").click();

		// add rebound
		bot.radio(4).click();

		// click ok
		bot.button("OK").click();

		// get new window instance
		Shell shellActions = (Shell) bot.activeShell().widget;

		// set event time
		Calendar cal = Calendar.getInstance();
		cal.setTimeInMillis(0);
		cal.set(Calendar.HOUR_OF_DAY, 9);
		cal.set(Calendar.MINUTE, 2);
		bot.dateTime(0).setDate(cal.getTime());

		// select team
		bot.comboBox(0).setSelection(0);

		// select player
		bot.comboBox(1).setSelection(6);

		// click ok
		bot.button("OK").click();

		// OK is refused until the rebound type is chosen.
		assertFalse(shellActions.isDisposed());

		// select rebound type
		bot.comboBox(2).setSelection(1);

		// click ok
		bot.button("OK").click();

		// check that the window is closed
		assertTrue(shellActions.isDisposed());

		GenericWindow.SWT_TEST_RESULT = 64;
		bot.button("Save").click();

		// check saved action
		bot.sleep(SLEEP_TIME);
		game = dbManager.loadGame("TG1");

		assertEquals(action, game.getActions().get(
				game.getActions().size() - 1 - 4));
	}

	/**
	 * Add a new shot
	 */
	@RunOrder(order = 13)
	public void testAddShot() throws Exception {

		GenericWindow.SWT_TEST_RESULT = 32;

		// select row above new action
		bot.table(1).select(10);

		TShotAction action = (TShotAction) TActionFactory.createAction(
				TActionType.Shot, game);
		action.setQuarter(3);
		action.setGameTime("00:22:45");
		action.setTeam(1);
		action.setPlayer(13);
		action.setCoordX(750);
		action.setCoordY(175);
		action.setMade(TShotAction.TShotMade.Made);
		action.setType(TShotAction.TShotType.LayUp);
		action.setPoints(2);
		action.setSecondChance(true);

		// click on the add button
		bot.button("Add").click();

		// choose shot
		bot.radio(5).click();

		// click ok
		bot.button("OK").click();

		// get shell of actions window
		Shell shellActions = (Shell) bot.activeShell().widget;

		// set event time
		Calendar cal = Calendar.getInstance();
		cal.setTimeInMillis(0);
		cal.set(Calendar.HOUR_OF_DAY, 7);
		cal.set(Calendar.MINUTE, 15);
		bot.dateTime(0).setDate(cal.getTime());

		// select team
		bot.comboBox(0).setSelection(0);

		// select player
		bot.comboBox(1).setSelection(9);

		// click ok
		bot.button("OK").click();

		assertFalse(shellActions.isDisposed());

		// select shot type
		bot.comboBox(2).setSelection(0);

		// click ok
		bot.button("OK").click();

		// OK is refused until made/missed is also set, even after the shot type is chosen.
		assertFalse(shellActions.isDisposed());

		// select made
		bot.comboBox(3).setSelection(1);

		// check the options
		bot.checkBox(0).select();

		// The check boxes are ticked in the order 0, 2, 1. Each select only sets its own box, so
		// the result matches the expected second-chance option.
		bot.checkBox(2).select();

		bot.checkBox(1).select();

		// click ok
		bot.button("OK").click();

		// check that the shot window is closed
		assertTrue(shellActions.isDisposed());

		GenericWindow.SWT_TEST_RESULT = 64;
		bot.button("Save").click();

		bot.sleep(SLEEP_TIME);
		game = dbManager.loadGame("TG1");

		assertEquals(action, game.getActions().get(
				game.getActions().size() - 1 - 10));
	}

	/**
	 * Test the add of a new substitution
	 */
	@RunOrder(order = 14)
	public void testAddSubstitution() throws Exception {

		GenericWindow.SWT_TEST_RESULT = 32;

		// the new substitution is added after the selected row
		bot.table(1).select(3);

		// create new desired substitution
		TSubstitutionAction action = (TSubstitutionAction) TActionFactory
				.createAction(TActionType.Substitution, game);
		action.setQuarter(4);
		action.setGameTime("00:33:18");
		action.setTeam(1);
		action.setPlayer(12);
		action.setPlayerIn(14);

		// click on add button
		bot.button("Add").click();

		// choose substitution
		bot.radio(7).click();

		// click ok
		bot.button("OK").click();

		// get new window instance
		Shell shellActions = (Shell) bot.activeShell().widget;

		// set event time
		Calendar cal = Calendar.getInstance();
		cal.setTimeInMillis(0);
		cal.set(Calendar.HOUR_OF_DAY, 6);
		cal.set(Calendar.MINUTE, 42);
		bot.dateTime(0).setDate(cal.getTime());

		// click ok
		bot.button("OK").click();

		// check window state after OK without team selection
		assertFalse(shellActions.isDisposed());

		// select team
		bot.comboBox(0).setSelection(0);

		// select player out
		bot.comboBox(1).setSelection(8);

		// select player in
		bot.comboBox(2).setSelection(10);

		// click ok
		bot.button("OK").click();

		// check that the window is closed
		assertTrue(shellActions.isDisposed());

		GenericWindow.SWT_TEST_RESULT = 64;
		bot.button("Save").click();

		// check the substitution action
		bot.sleep(SLEEP_TIME);
		game = dbManager.loadGame("TG1");

		assertEquals(action, game.getActions().get(
				game.getActions().size() - 1 - 3));
	}

	/**
	 * Add a new timeout
	 */
	@RunOrder(order = 15)
	public void testAddTimeout() throws Exception {

		GenericWindow.SWT_TEST_RESULT = 32;

		// The new timeout goes after row 1, so it is expected at size - 1 - 1.
		bot.table(1).select(1);

		TTimeoutAction action = (TTimeoutAction) TActionFactory.createAction(
				TActionType.Timeout, game);
		action.setQuarter(4);
		action.setGameTime("00:35:00");
		action.setTeam(2);

		// click on add button
		bot.button("Add").click();

		// select timeout
		bot.radio(8).click();

		// click ok
		bot.button("OK").click();

		// get shell of actions window
		Shell shellActions = (Shell) bot.activeShell().widget;

		// set event time
		Calendar cal = Calendar.getInstance();
		cal.setTimeInMillis(0);
		cal.set(Calendar.HOUR_OF_DAY, 5);
		cal.set(Calendar.MINUTE, 0);
		bot.dateTime(0).setDate(cal.getTime());

		// select team
		bot.comboBox(0).setSelection(2);

		// click ok
		bot.button("OK").click();

		// check if the action window is closed
		assertTrue(shellActions.isDisposed());

		GenericWindow.SWT_TEST_RESULT = 64;
		bot.button("Save").click();

		// check added timeout
		bot.sleep(SLEEP_TIME);
		game = dbManager.loadGame("TG1");

		assertEquals(action, game.getActions().get(
				game.getActions().size() - 1 - 1));
	}

	/**
	 * Add a new turnover
	 */
	@RunOrder(order = 16)
	public void testAddTurnover() throws Exception {

		GenericWindow.SWT_TEST_RESULT = 32;

		// add the new turnover after the selected action
		bot.table(1).select(6);

		TTurnoverAction action = (TTurnoverAction) TActionFactory.createAction(
				TActionType.Turnover, game);
		action.setQuarter(4);
		action.setGameTime("00:32:33");
		action.setTeam(2);
		action.setPlayer(11);
		action.setType(TTurnoverAction.TTurnoverType.BadPass);

		// click on add button
		bot.button("Add").click();

		// select type of action
		bot.radio(9).click();

		// click ok
		bot.button("OK").click();

		// get new shell instance
		Shell shellActions = (Shell) bot.activeShell().widget;

		// set event time
		Calendar cal = Calendar.getInstance();
		cal.setTimeInMillis(0);
		cal.set(Calendar.HOUR_OF_DAY, 7);
		cal.set(Calendar.MINUTE, 27);
		bot.dateTime(0).setDate(cal.getTime());

		// select team
		bot.comboBox(0).setSelection(1);

		// select player
		bot.comboBox(1).setSelection(7);

		// click ok
		bot.button("OK").click();

		// check that the window is still open
		assertFalse(shellActions.isDisposed());

		// select type of turnover
		bot.comboBox(2).setSelection(2);

		// click ok
		bot.button("OK").click();

		// check that the window is correctly closed
		assertTrue(shellActions.isDisposed());

		GenericWindow.SWT_TEST_RESULT = 64;
		bot.button("Save").click();

		bot.sleep(SLEEP_TIME);
		game = dbManager.loadGame("TG1");

		assertEquals(action, game.getActions().get(
				game.getActions().size() - 1 - 6));
	}

	/**
	 * Test closing the action window
	 */
	@RunOrder(order = 17)
	public void testClose() throws Exception {

		// Set before closing so the close goes through the 64 path if a prompt appears. The menu
		// then closes the game window, the last step of the run.
		GenericWindow.SWT_TEST_RESULT = 64;
		// close the window
		bot.button("Close").click();
		bot.menu("Game").menu("Close window").click();
	}
}
