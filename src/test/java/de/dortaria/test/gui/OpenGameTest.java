/*
 * Drives the game-recording window through SWTBot to score the test game "TG1" from the opening
 * tip to the end of the fourth quarter. After each step it reads the game back through dbManager
 * and compares it with expected values. Every test method carries on from the window state and
 * stored actions left by the one before it, so the RunOrder numbers are part of the contract. The
 * game is opened only once, in setUp. The line-up chosen in testSubstitutions decides which shirt
 * numbers the court toggle buttons stand for later, and team-foul and time-out labels build up
 * across tests. Expected actions are built with TActionFactory and compared against the tail of
 * the stored action list, where the newest action is last.
 */
package de.dortaria.test.gui;

import de.dortaria.actions.TActionFactory;
import de.dortaria.actions.TActionFactory.TActionType;
import de.dortaria.actions.TAssistAction;
import de.dortaria.actions.TBlockAction;
import de.dortaria.actions.TFoulAction;
import de.dortaria.actions.TFoulAction.TFoulKind;
import de.dortaria.actions.TFoulAction.TFoulType;
import de.dortaria.actions.TFreeThrowAction;
import de.dortaria.actions.TFreeThrowAction.TFreeThrowMade;
import de.dortaria.actions.TReboundAction;
import de.dortaria.actions.TReboundAction.TReboundType;
import de.dortaria.actions.TShotAction;
import de.dortaria.actions.TShotAction.TShotMade;
import de.dortaria.actions.TShotAction.TShotType;
import de.dortaria.actions.TStealAction;
import de.dortaria.actions.TSubstitutionAction;
import de.dortaria.actions.TTimeoutAction;
import de.dortaria.actions.TTurnoverAction;
import de.dortaria.actions.TTurnoverAction.TTurnoverType;
import de.dortaria.beans.TGame;
import de.dortaria.beans.TPlayer;
import de.dortaria.gui.GenericWindow;
import de.dortaria.test.RunOrder;

import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

import org.eclipse.jface.bindings.keys.KeyStroke;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swtbot.swt.finder.matchers.WithText;
import org.eclipse.swtbot.swt.finder.matchers.WithTooltip;

/**
 * Old-style JUnit test case. Its public test methods share one open game window and one static
 * game field. The constructor only passes the test name on to SWTTestCase, which supplies bot,
 * dbManager and sendMouseClick.
 */
public class OpenGameTest extends SWTTestCase {
    public OpenGameTest(String name) throws Exception {
    	super(name);
    }
    
    /**
     * Static, so it is shared by every test instance and lets setUp open the window only once.
     * Most tests overwrite it with a fresh loadGame("TG1") after their GUI steps, and later tests
     * read team rosters from whatever copy was loaded last.
     */
    static TGame game = null;
    
    /**
     * Runs before every test, but only the first call finds game null. That call selects the first
     * row of the opening table, relying on it being TG1, loads TG1 so testSubstitutions has the
     * rosters, and clicks Open game. Every later call does nothing and leaves the game window as
     * the previous test left it.
     */
    @Override
    protected void setUp() throws Exception {
    	// Open the game
    	if (game == null) {
			bot.table().select(0);
			game = dbManager.loadGame("TG1");
			bot.button("Open game").click();
    	}
    }
    
    /**
     * Opens the clock editor and puts minutes and seconds into its first and second text fields
     * before pressing OK. The editor stays open on values it refuses (see testClock), so callers
     * pass values it accepts, such as "03" and "23".
     */
    private void setClock(String mins, String secs) {
    	bot.buttonWithTooltip("Edit clock").click();
		bot.text(0).setText(mins);
		bot.text(1).setText(secs);
		bot.button("OK").click();
    }
    
    /**
     * Checks that the window swaps between the not-started and the running button sets. Before
     * Start Game only Start Game exists; after it, Next Quarter and End Quarter exist instead.
     * Deleting the start entry must bring the first set back. The game is then started again,
     * because every later test records actions in a running game.
     */
    @RunOrder(order = 1)
    public void testStartGame() throws Exception {
    	// findControls counts matching widgets anywhere in the UI, so a count of 0 means the
    	// control is absent rather than disabled; the isEnabled checks in later tests cover the
    	// disabled case.
    	assertEquals(bot.getFinder().findControls(WithText.withText("Start Game")).size(), 1);
    	assertEquals(bot.getFinder().findControls(WithTooltip.withTooltip("End Game")).size(), 0);
    	assertEquals(bot.getFinder().findControls(WithTooltip.withTooltip("Next Quarter")).size(), 0);
    	assertEquals(bot.getFinder().findControls(WithTooltip.withTooltip("End Quarter")).size(), 0);
    	
    	bot.button("Start Game").click();
    	
    	assertEquals(bot.getFinder().findControls(WithText.withText("Start Game")).size(), 0);
    	assertEquals(bot.getFinder().findControls(WithTooltip.withTooltip("End Game")).size(), 0);
    	assertEquals(bot.getFinder().findControls(WithTooltip.withTooltip("Next Quarter")).size(), 1);
    	assertEquals(bot.getFinder().findControls(WithTooltip.withTooltip("End Quarter")).size(), 1);
    	
    	// Deleting the start entry puts the game back to its unstarted state
    	GenericWindow.SWT_TEST_RESULT = SWT.YES;
    	// Row 0 is the newest table entry, which at this point is the start entry just recorded.
    	bot.table().select(0);
    	bot.table().pressShortcut(KeyStroke.getInstance(SWT.DEL));
    	assertEquals(bot.getFinder().findControls(WithText.withText("Start Game")).size(), 1);
    	assertEquals(bot.getFinder().findControls(WithTooltip.withTooltip("End Game")).size(), 0);
    	assertEquals(bot.getFinder().findControls(WithTooltip.withTooltip("Next Quarter")).size(), 0);
    	assertEquals(bot.getFinder().findControls(WithTooltip.withTooltip("End Quarter")).size(), 0);
    	// Starting the game a second time is required, because every later test records actions in
    	// a running game.
    	bot.button("Start Game").click();
    }
    
    /**
     * Builds the starting line-ups in the Substitute Multiple dialog, then swaps players singly
     * and in bulk. Lists 0 and 1 hold team 1's court and bench, and lists 2 and 3 hold team 2's.
     * Buttons 2 and 4 move the bench selection onto the court, and buttons 3 and 5 move the court
     * selection back to the bench.
     */
    @RunOrder(order = 2)
    public void testSubstitutions() throws Exception {
    	bot.button("Substitute Multiple", 0).click();
    	assertEquals(bot.list(0).itemCount(), 0);
    	assertEquals(bot.list(1).itemCount(), game.getTeam1().getPlayers().size());
    	assertEquals(bot.list(2).itemCount(), 0);
    	assertEquals(bot.list(3).itemCount(), game.getTeam2().getPlayers().size());
    	bot.list(1).select(0, 2, 3, 5, 6, 8);
    	bot.button(2).click();
    	bot.list(3).select(1, 7, 10, 11);
    	bot.button(4).click();
    	// Team 1 picked six players but its court list holds five, so the dialog caps a side at
    	// five. Team 2 picked four and keeps four.
    	assertEquals(bot.list(0).itemCount(), 5);
    	assertEquals(bot.list(1).itemCount(), game.getTeam1().getPlayers().size()-5);
    	assertEquals(bot.list(2).itemCount(), 4);
    	assertEquals(bot.list(3).itemCount(), game.getTeam2().getPlayers().size()-4);
    	bot.button("OK").click();
    	bot.toggleButtonWithId("T","1",2).click();
    	bot.button("Substitute One", 0).click();
    	bot.button(5).click();
    	// Team 2 still has only four players on court; this Substitute One brings it to the five
    	// asserted when the multiple dialog is reopened.
    	bot.button("Substitute One", 1).click();
    	bot.button(5).click();
    	bot.toggleButtonWithId("T","2",0).click();
    	bot.button("Substitute One", 1).click();
    	bot.button(3).click();
    	// Reopened from team 2's button, the dialog again shows five players on each court.
    	bot.button("Substitute Multiple", 1).click();
    	
    	assertEquals(bot.list(0).itemCount(), 5);
    	assertEquals(bot.list(1).itemCount(), game.getTeam1().getPlayers().size()-5);
    	assertEquals(bot.list(2).itemCount(), 5);
    	assertEquals(bot.list(3).itemCount(), game.getTeam2().getPlayers().size()-5);
    	// Each side moves players both ways and still ends at five. Team 1 sends two to the bench,
    	// leaving 3, then offers three in: 6, capped at 5. Team 2 sends one out, leaving 4, then
    	// offers two in: 6, capped at 5.
    	bot.list(0).select(1, 2);
    	bot.button(3).click();
    	bot.list(1).select(0, 4, 5);
    	bot.button(2).click();
    	bot.list(2).select(4);
    	bot.button(5).click();
    	bot.list(3).select(0, 6);
    	bot.button(4).click();
    	assertEquals(bot.list(0).itemCount(), 5);
    	assertEquals(bot.list(1).itemCount(), game.getTeam1().getPlayers().size()-5);
    	assertEquals(bot.list(2).itemCount(), 5);
    	assertEquals(bot.list(3).itemCount(), game.getTeam2().getPlayers().size()-5);
    	bot.button("OK").click();
    	
    	// Reloads the game so the outcome is read from the database. A player counts as on court
    	// when his IN statistic equals 1, and each team's on-court shirt numbers must be exactly
    	// the five listed.
    	game = dbManager.loadGame("TG1");
    	List<Integer> pl1 = Arrays.asList(new Integer[] {4,5,10,9,14});
    	List<Integer> pl2 = Arrays.asList(new Integer[] {4,8,10,11,14});
    	// correct stays true only if every on-court player is in the list and every other player
    	// is not, so one extra or one missing player fails the single assert at the end.
    	boolean correct = true;
    	for (TPlayer player : game.getTeam1().getPlayers())
    		if (player.getStatistics().get("IN") == 1)
    			correct = correct && pl1.contains(player.getShirtNumber());
    		else
    			correct = correct && ! pl1.contains(player.getShirtNumber());
    	for (TPlayer player : game.getTeam2().getPlayers())
    		if (player.getStatistics().get("IN") == 1)
    			correct = correct && pl2.contains(player.getShirtNumber());
    		else
    			correct = correct && ! pl2.contains(player.getShirtNumber());
    	assertTrue(correct);
    }
    
    /**
     * Exercises the running clock, the main window's clock shortcuts and the input rules of the
     * clock editor. The asserted values assume the quarter starts at 10:00, the value shown after
     * Next Quarter in testEndQuarter.
     */
    @RunOrder(order = 3)
    public void testClock() throws Exception {
    	bot.toggleButtonWithTooltip("Start/stop clock").click();
    	// 5.2 seconds of running shows 09:55, not 09:54, so a second counts only once it has fully
    	// passed.
    	Thread.sleep(5200);
    	bot.toggleButtonWithTooltip("Start/stop clock").click();
    	
    	assertEquals(bot.text(0).getText(), "09:55");
    	
    	// On the main window CTRL+PAGE_UP takes a minute off and CTRL+PAGE_DOWN adds one. Three
    	// presses move 09:55 to 06:55, and one press back gives 07:55.
    	bot.toggleButton(3).pressShortcut(SWT.CTRL, SWT.PAGE_UP, '\0');
    	bot.toggleButton(3).pressShortcut(SWT.CTRL, SWT.PAGE_UP, '\0');
    	bot.toggleButton(3).pressShortcut(SWT.CTRL, SWT.PAGE_UP, '\0');
    	assertEquals(bot.text(0).getText(), "06:55");
    	
    	bot.toggleButton(0).pressShortcut(SWT.CTRL, SWT.PAGE_DOWN, '\0');
    	assertEquals(bot.text(0).getText(), "07:55");
    	
    	// ALT with the same keys changes seconds in the same way: 07:55 minus three seconds is
    	// 07:52, and two back up gives 07:54.
    	bot.toggleButton(1).pressShortcut(SWT.ALT, SWT.PAGE_UP, '\0');
    	bot.toggleButton(1).pressShortcut(SWT.ALT, SWT.PAGE_UP, '\0');
    	bot.toggleButton(1).pressShortcut(SWT.ALT, SWT.PAGE_UP, '\0');
    	assertEquals(bot.text(0).getText(), "07:52");
    	
    	bot.toggleButton(2).pressShortcut(SWT.ALT, SWT.PAGE_DOWN, '\0');
    	bot.toggleButton(2).pressShortcut(SWT.ALT, SWT.PAGE_DOWN, '\0');
    	assertEquals(bot.text(0).getText(), "07:54");
    	
    	// Space on the table starts the clock and a second Space stops it. 2.2 seconds of running
    	// take 07:54 down to 07:52.
    	bot.table().pressShortcut(SWT.NONE, ' ');
    	Thread.sleep(2200);
    	assertEquals(bot.text(0).getText(), "07:52");
    	bot.table().pressShortcut(SWT.NONE, ' ');
    	
    	// The shell is kept so the test can check later whether OK closed it. The editor opens
    	// with the current 07 and 52. In here PAGE_UP raises a value and PAGE_DOWN lowers it, the
    	// reverse of the main window.
    	bot.buttonWithTooltip("Edit clock").click();
    	Shell shell = (Shell)bot.activeShell().widget;
    	assertEquals(bot.text(0).getText(), "07");
    	assertEquals(bot.text(1).getText(), "52");
    	// Four CTRL+PAGE_UP presses from 07 stop at 09 rather than 11, so minutes are capped. Four
    	// CTRL+PAGE_DOWN presses bring 09 to 05, and six more stop at 00 instead of going
    	// negative.
    	for (int i=0; i<4; i++)
    		bot.button(1).pressShortcut(SWT.CTRL, SWT.PAGE_UP, '\0');
    	assertEquals(bot.text(0).getText(), "09");
    	for (int i=0; i<4; i++)
    		bot.button(1).pressShortcut(SWT.CTRL, SWT.PAGE_DOWN, '\0');
    	assertEquals(bot.text(0).getText(), "05");
    	for (int i=0; i<6; i++)
    		bot.button(1).pressShortcut(SWT.CTRL, SWT.PAGE_DOWN, '\0');
    	assertEquals(bot.text(0).getText(), "00");
    	
    	// Seconds saturate the same way: nine ALT+PAGE_UP presses from 52 stop at 59, and fourteen
    	// ALT+PAGE_DOWN presses from 11 stop at 00.
    	for (int i=0; i<9; i++)
    		bot.button(1).pressShortcut(SWT.ALT, SWT.PAGE_UP, '\0');
    	assertEquals(bot.text(1).getText(), "59");
    	bot.text(1).setText("11");
    	for (int i=0; i<14; i++)
    		bot.button(1).pressShortcut(SWT.ALT, SWT.PAGE_DOWN, '\0');
    	assertEquals(bot.text(1).getText(), "00");
    	
    	// Typed letters and punctuation are dropped, so both fields keep 00.
    	bot.text(0).typeText("As");
    	assertEquals(bot.text(0).getText(), "00");
    	bot.text(1).typeText(",-");
    	assertEquals(bot.text(1).getText(), "00");
    	
    	// Typing 11 into the minutes field, and later 61 into the seconds field, gives values that
    	// OK refuses: the shell is still open after each click.
    	bot.text(0).typeText("11");
    	bot.button(0).click();
    	assertFalse(shell.isDisposed());
    	
    	bot.text(0).setText("00");
    	bot.text(1).typeText("61");
    	bot.button(0).click();
    	assertFalse(shell.isDisposed());
    	
    	// A one-digit minute is accepted: 3 and 23 close the editor, and the main window shows
    	// 03:23.
    	bot.text(0).setText("3");
    	bot.text(1).setText("23");
    	bot.button(0).click();
    	assertTrue(shell.isDisposed());
    	
    	assertEquals(bot.text(0).getText(), "03:23");
    	
    	// The stored current time is the elapsed game time, not the time left: 10:00 minus 03:23
    	// is 06:37. The expected Date is built on a calendar first set to the epoch, so that only
    	// hours, minutes and seconds are set on it and the milliseconds are zero.
    	game = dbManager.loadGame("TG1");
    	Calendar cal = Calendar.getInstance();
    	cal.setTimeInMillis(0);
    	cal.set(Calendar.HOUR_OF_DAY,0);
    	cal.set(Calendar.MINUTE,6);
    	cal.set(Calendar.SECOND,37);
    	assertEquals(cal.getTime(), game.getCurrentTime());
    }
    
    /**
     * Records time-outs through the Timeout dialog. Cancel adds nothing, and each of the other
     * four choices adds one table row. In stored actions team 1 is the first team, team 2 the
     * second, and team 0 the commercial time-out.
     */
    @RunOrder(order = 4)
    public void testTimeout() throws Exception {
    	int rows = bot.table().rowCount();
    	
    	bot.buttonWithTooltip("Timeout").click();
    	bot.button("Cancel").click();
    	bot.buttonWithTooltip("Timeout").click();
    	bot.button("First team").click();
    	bot.buttonWithTooltip("Timeout").click();
		bot.button("First team").click();
    	bot.buttonWithTooltip("Timeout").click();
    	bot.button("Commercial timeout").click();
    	bot.buttonWithTooltip("Timeout").click();
    	bot.button("Second team").click();
    	
    	// Four rows for the two first-team, one commercial and one second-team time-outs; the
    	// cancelled dialog adds none.
    	assertEquals(rows+4, bot.table().rowCount());
    	
    	game = dbManager.loadGame("TG1");
    	
    	// i is the list size, so i-1 is the newest action. Only the last three are checked; the
    	// first team's earlier time-out shows up in the labels.
    	int i = game.getActions().size();
    	assertTrue(game.getActions().get(i-1).getActionType() == TActionType.Timeout && game.getActions().get(i-1).getTeam() == 2);
    	assertTrue(game.getActions().get(i-2).getActionType() == TActionType.Timeout && game.getActions().get(i-2).getTeam() == 0);
    	assertTrue(game.getActions().get(i-3).getActionType() == TActionType.Timeout && game.getActions().get(i-3).getTeam() == 1);
    	
    	// Labels 4 and 8 carry the time-out text of team 1 and team 2, the same pairing as the
    	// team-foul labels 3 and 7. They differ here after two first-team time-outs and one
    	// second-team time-out.
    	assertEquals(bot.label(4).getText(), "Time-Outs: 2/2");
    	assertEquals(bot.label(8).getText(), "Time-Outs: 1/2");
    }
    
    /**
     * Checks that an assist can be entered by picking the player first and then the Assist menu,
     * or the menu first and then the player. Each Cancel dismisses its dialog without a record, so
     * exactly two rows are added.
     */
    @RunOrder(order = 5)
    public void testAssist() throws Exception {
    	int rows = bot.table().rowCount();
    	
    	bot.toggleButtonWithId("T","1",0).click();
    	bot.button("Cancel").click();
    	// Two team 1 toggles are clicked in turn; the stored assist names the second one.
    	bot.toggleButtonWithId("T","1",1).click();
    	bot.toggleButtonWithId("T","1",2).click();
    	bot.menu("Actions").menu("Assist").click();
    	bot.menu("Actions").menu("Assist").click();
    	bot.button("Cancel").click();
    	bot.menu("Actions").menu("Assist").click();
    	bot.toggleButtonWithId("T","2",4).click();
    	
    	// Two rows for the two completed assists; the cancelled attempts add nothing.
    	assertEquals(rows+2, bot.table().rowCount());
    	
    	game = dbManager.loadGame("TG1");
    	
    	// With team 1 on court as shirts 4, 5, 9, 10 and 14, toggle index 2 matches shirt 9 when
    	// the players are taken in ascending order. Team 2's index 4 likewise matches shirt 14.
    	// These are the players the stored assists are checked against.
    	int i = game.getActions().size();
    	assertTrue(game.getActions().get(i-1).getActionType() == TActionType.Assist &&
			game.getActions().get(i-1).getTeam() == 2 &&
			game.getActions().get(i-1).getPlayer() == 14);
    	assertTrue(game.getActions().get(i-2).getActionType() == TActionType.Assist &&
			game.getActions().get(i-2).getTeam() == 1 &&
			game.getActions().get(i-2).getPlayer() == 9);
    }
    
    /**
     * Records a three-throw free-throw series for team 1's shirt 10, with other events entered
     * between the throws: a team 2 substitution, an assist after the first throw, a time-out after
     * the second, and a team rebound after the missed third.
     */
    @RunOrder(order = 6)
    public void testFreeThrows() throws Exception {
    	setClock("03","23");
    	// Set current time to 03:23
    	    	
    	int rows = bot.table().rowCount();
    	
    	// The first two tries, with nothing selected and then with team 1's index 2 selected, are
    	// cancelled. The third picks the shooter inside the flow and chooses 0 throws, which
    	// records nothing, as the final row count of seven shows.
    	bot.menu("Actions").menu("Free throw").click();
    	bot.button("Cancel").click();
    	bot.toggleButtonWithId("T","1",2).click();
    	bot.menu("Actions").menu("Free throw").click();
    	bot.button("Cancel").click();
    	bot.menu("Actions").menu("Free throw").click();
    	bot.toggleButtonWithId("T","1",1).click();
    	bot.button("0").click();
    	bot.menu("Actions").menu("Free throw").click();
    	bot.toggleButtonWithId("T","1",3).click();
    	bot.button("3").click();
    	// Substitution in the second team during the free throws
    	bot.button("Substitution").click();
    	// List 2 is team 2's court and list 3 its bench. Court index 4 is shirt 14 going out, and
    	// bench index 2 brings in shirt 7, as the expected substitution states.
    	bot.list(2).select(4);
    	bot.button(5).click();
    	bot.list(3).select(2);
    	bot.button(4).click();
    	bot.button("OK").click();
    	// Each check box applies only to the throw being entered. The first expected throw has
    	// fast break set, the second second-chance and the third from-turnover, matching where
    	// each box is ticked.
    	bot.checkBox("Fast break").select();
    	
    	bot.button("Made").click();
    	
    	// Three toggles are clicked; the expected assist is shirt 4, team 1's index 0, the last of
    	// them.
    	bot.button("Assist").click();
    	bot.toggleButtonWithId("T","1",3).click();
    	bot.toggleButtonWithId("T","2",0).click();
    	bot.toggleButtonWithId("T","1",0).click();
    	bot.checkBox("Second chance points").select();
    	bot.button("Made").click();
    	bot.button("Timeout").click();
    	bot.button("Second team").click();
    	// third throw
    	bot.checkBox("Points from turnover").select();
    	bot.button("Missed").click();
    	// After the missed third throw, team 2's team-action button settles the rebound. It is
    	// stored as player 0 with a Defensive type.
    	bot.button("Team action", 1).click();
    	
    	// The wait gives a running clock time to change; an unchanged 03:23 shows the clock stayed
    	// stopped throughout the series.
    	Thread.sleep(1200);
    	assertEquals("03:23", bot.text().getText());
    	
    	// Seven rows: substitution, three throws, assist, time-out and rebound.
    	assertEquals(rows+7, bot.table().rowCount());
    	
    	game = dbManager.loadGame("TG1");

    	int i = game.getActions().size();
    	
    	// Expected actions are built through the factory on the reloaded game. The second and
    	// third throws name the first as their parent, and the rebound names the missed third
    	// throw.
    	TSubstitutionAction subst = (TSubstitutionAction) TActionFactory.createAction(TActionType.Substitution, game);
    	subst.setTeam(2);
    	subst.setPlayer(14);
    	subst.setPlayerIn(7);
    	
    	TFreeThrowAction ft1 = (TFreeThrowAction) TActionFactory.createAction(TActionType.FreeThrow, game);
    	ft1.setTeam(1);
    	ft1.setPlayer(10);
    	ft1.setMade(TFreeThrowMade.Made);
    	ft1.setFastBreak(true);
    	ft1.setThrowNumber(1);
    	ft1.setThrowsLeft(2);
    	
    	TAssistAction assist = (TAssistAction) TActionFactory.createAction(TActionType.Assist, game);
    	assist.setTeam(1);
    	assist.setPlayer(4);
    	
    	TFreeThrowAction ft2 = (TFreeThrowAction) TActionFactory.createAction(TActionType.FreeThrow, game);
    	ft2.setTeam(1);
    	ft2.setPlayer(10);
    	ft2.setMade(TFreeThrowMade.Made);
    	ft2.setSecondChance(true);
    	ft2.setThrowNumber(2);
    	ft2.setThrowsLeft(2);
    	ft2.setParentAction(ft1);
    	
    	TTimeoutAction to = (TTimeoutAction) TActionFactory.createAction(TActionType.Timeout, game);
    	to.setTeam(2);
    	
    	TFreeThrowAction ft3 = (TFreeThrowAction) TActionFactory.createAction(TActionType.FreeThrow, game);
    	ft3.setTeam(1);
    	ft3.setPlayer(10);
    	ft3.setMade(TFreeThrowMade.Missed);
    	ft3.setFromTurnover(true);
    	ft3.setThrowNumber(3);
    	ft3.setThrowsLeft(2);
    	ft3.setParentAction(ft1);
    	
    	TReboundAction reb = (TReboundAction) TActionFactory.createAction(TActionType.Rebound, game);
    	reb.setTeam(2);
    	reb.setPlayer(0);
    	reb.setType(TReboundType.Defensive);
    	reb.setParentAction(ft3);
    	
    	// The comparison relies on the action classes' equals. i-7 is the oldest of the seven rows
    	// added and i-1 the newest.
    	assertEquals(game.getActions().get(i-1), reb);
    	assertEquals(game.getActions().get(i-2), ft3);
    	assertEquals(game.getActions().get(i-3), to);
    	assertEquals(game.getActions().get(i-4), ft2);
    	assertEquals(game.getActions().get(i-5), assist);
    	assertEquals(game.getActions().get(i-6), ft1);
    	assertEquals(game.getActions().get(i-7), subst);
    }
    
    /**
     * Starts the clock at 02:00 and checks that choosing a technical foul stops it. The foul is a
     * team action by team 1, stored as player 0, with two shots awarded. Team 2's index 2 is shirt
     * 8 after the earlier substitution (4, 7, 8, 10, 11), and it takes both throws.
     */
    @RunOrder(order = 7)
    public void testTechnicalFoul() throws Exception {
    	setClock("02","00");
    	bot.toggleButtonWithTooltip("Start/stop clock").click();
    	// Running for about a second makes sure the foul stops a clock that was really running.
    	Thread.sleep(1100);
    	bot.menu("Actions").menu("Foul").menu("Technical").click();
    	
    	// The clock is already stopped when the foul is chosen, before any player is picked.
    	assertFalse(bot.toggleButtonWithTooltip("Start/stop clock").isPressed());
    	bot.button("Team action", 0).click();
    	bot.button("2").click();
    	// Team 1 committed the foul, so its players are disabled as shooters.
    	assertFalse(bot.toggleButtonWithId("T","1",0).isEnabled());
    	bot.toggleButtonWithId("T","2",2).click();
    	bot.checkBox("Fast break").deselect();
    	bot.button("Made").click();
    	bot.button("Missed").click();
    	// Once the second throw is entered no Cancel button remains, so the foul flow has closed.
    	assertTrue(bot.getFinder().findControls(WithText.withText("Cancel")).size() == 0);
    	
    	assertFalse(bot.toggleButtonWithTooltip("Start/stop clock").isPressed());
    	// Both team-foul labels stay at 0, so the technical foul is not added to team 1's count.
    	assertEquals(bot.label(3).getText(), "Team Fouls: 0");
    	assertEquals(bot.label(7).getText(), "Team Fouls: 0");
    	
    	game = dbManager.loadGame("TG1");

    	int i = game.getActions().size();
    	
    	TFoulAction foul = (TFoulAction) TActionFactory.createAction(TActionType.Foul, game);
    	foul.setTeam(1);
    	foul.setPlayer(0);
    	foul.setType(TFoulType.Technical);
    	foul.setPlayerReceived(0);
    	foul.setKind(TFoulKind.Shooting);
    	foul.setShotsAwarded(2);
    	
    	TFreeThrowAction ft1 = (TFreeThrowAction) TActionFactory.createAction(TActionType.FreeThrow, game);
    	ft1.setTeam(2);
    	ft1.setPlayer(8);
    	ft1.setMade(TFreeThrowMade.Made);
    	ft1.setThrowNumber(1);
    	ft1.setThrowsLeft(1);
    	
    	TFreeThrowAction ft2 = (TFreeThrowAction) TActionFactory.createAction(TActionType.FreeThrow, game);
    	ft2.setTeam(2);
    	ft2.setPlayer(8);
    	ft2.setMade(TFreeThrowMade.Missed);
    	ft2.setThrowNumber(2);
    	ft2.setThrowsLeft(1);
    	
    	assertEquals(game.getActions().get(i-1), ft2);
    	assertEquals(game.getActions().get(i-2), ft1);
    	assertEquals(game.getActions().get(i-3), foul);
    }
    
    /**
     * The unsportsmanlike foul offers no team-action buttons, so it must be charged to a player.
     * Team 2's index 1, shirt 7, fouls team 1's shirt 14, who takes two throws, making the first
     * and missing the second.
     */
    @RunOrder(order = 8)
    public void testUnsportsmanslikeFoul() throws Exception {
    	bot.menu("Actions").menu("Foul").menu("Unsportsmanlike").click();
    	// A count of zero means the team-action buttons are absent, not just disabled.
    	assertTrue(bot.getFinder().findControls(WithText.withText("Team action")).size() == 0);
    	bot.toggleButtonWithId("T","2",1).click();
    	bot.button(4).click();
    	bot.button("2").click();
    	bot.checkBox("Fast break").deselect();
    	bot.button("Made").click();
    	bot.button("Missed").click();
    	assertTrue(bot.getFinder().findControls(WithText.withText("Cancel")).size() == 0);
    	
    	assertFalse(bot.toggleButtonWithTooltip("Start/stop clock").isPressed());
    	assertEquals(bot.label(3).getText(), "Team Fouls: 0");
    	// Team 2's count rises from 0 to 1 for the unsportsmanlike foul.
    	assertEquals(bot.label(7).getText(), "Team Fouls: 1");
    	
    	game = dbManager.loadGame("TG1");

    	int i = game.getActions().size();  	
    	
    	TFoulAction foul = (TFoulAction) TActionFactory.createAction(TActionType.Foul, game);
    	foul.setTeam(2);
    	foul.setPlayer(7);
    	foul.setType(TFoulType.Unsportsmanlike);
    	foul.setPlayerReceived(14);
    	foul.setKind(TFoulKind.Shooting);
    	foul.setShotsAwarded(2);
    	
    	TFreeThrowAction ft1 = (TFreeThrowAction) TActionFactory.createAction(TActionType.FreeThrow, game);
    	ft1.setTeam(1);
    	ft1.setPlayer(14);
    	ft1.setMade(TFreeThrowMade.Made);
    	ft1.setThrowNumber(1);
    	ft1.setThrowsLeft(1);
    	
    	TFreeThrowAction ft2 = (TFreeThrowAction) TActionFactory.createAction(TActionType.FreeThrow, game);
    	ft2.setTeam(1);
    	ft2.setPlayer(14);
    	ft2.setMade(TFreeThrowMade.Missed);
    	ft2.setThrowNumber(2);
    	ft2.setThrowsLeft(1);
    	
    	assertEquals(game.getActions().get(i-1), ft2);
    	assertEquals(game.getActions().get(i-2), ft1);
    	assertEquals(game.getActions().get(i-3), foul);
    }
    
    /**
     * A disqualifying foul offers both team-action buttons, but team 1's index 0, shirt 4, is
     * picked as the fouler. The stored actions place a substitution, shirt 4 out and shirt 7 in,
     * between the foul and team 2's two free throws.
     */
    @RunOrder(order = 9)
    public void testDisqualifyingFoul() throws Exception {
    	bot.menu("Actions").menu("Foul").menu("Disqualifying").click();
    	assertTrue(bot.getFinder().findControls(WithText.withText("Team action")).size() == 2);
    	bot.toggleButtonWithId("T","1",0).click();
    	bot.button(0).click();
    	bot.button("2").click();
    	// This extra click between choosing two shots and entering the throws goes with the
    	// substitution expected at i-3.
    	bot.button(1).click();
    	bot.button("Made").click();
    	bot.button("Missed").click();
    	assertTrue(bot.getFinder().findControls(WithText.withText("Cancel")).size() == 0);
    	
    	assertFalse(bot.toggleButtonWithTooltip("Start/stop clock").isPressed());
    	// The team-foul labels stay at 0 and 1 after the disqualifying foul.
    	assertEquals(bot.label(3).getText(), "Team Fouls: 0");
    	assertEquals(bot.label(7).getText(), "Team Fouls: 1");
    	
    	game = dbManager.loadGame("TG1");

    	int i = game.getActions().size();
    	
    	TFoulAction foul = (TFoulAction) TActionFactory.createAction(TActionType.Foul, game);
    	foul.setTeam(1);
    	foul.setPlayer(4);
    	foul.setType(TFoulType.Disqualifying);
    	foul.setPlayerReceived(4);
    	foul.setKind(TFoulKind.Shooting);
    	foul.setShotsAwarded(2);
    	
    	TSubstitutionAction subst = (TSubstitutionAction) TActionFactory.createAction(TActionType.Substitution, game);
    	subst.setTeam(1);
    	subst.setPlayer(4);
    	subst.setPlayerIn(7);
    	
    	TFreeThrowAction ft1 = (TFreeThrowAction) TActionFactory.createAction(TActionType.FreeThrow, game);
    	ft1.setTeam(2);
    	ft1.setPlayer(4);
    	ft1.setMade(TFreeThrowMade.Made);
    	ft1.setThrowNumber(1);
    	ft1.setThrowsLeft(1);
    	
    	TFreeThrowAction ft2 = (TFreeThrowAction) TActionFactory.createAction(TActionType.FreeThrow, game);
    	ft2.setTeam(2);
    	ft2.setPlayer(4);
    	ft2.setMade(TFreeThrowMade.Missed);
    	ft2.setThrowNumber(2);
    	ft2.setThrowsLeft(1);
    	
    	assertEquals(game.getActions().get(i-1), ft2);
    	assertEquals(game.getActions().get(i-2), ft1);
    	assertEquals(game.getActions().get(i-3), subst);
    	assertEquals(game.getActions().get(i-4), foul);
    }
    
    /**
     * Three personal fouls: a non-shooting one by team 2's shirt 7, an offensive one by team 1's
     * shirt 7, and a shooting one by team 2's shirt 7 with one shot. Choosing the foul again stops
     * a running clock. The offensive foul also stores a turnover of type OffensiveFoul for the
     * same player.
     */
    @RunOrder(order = 10)
    public void testPersonalFoul() throws Exception {
    	bot.toggleButtonWithTooltip("Start/stop clock").click();
    	Thread.sleep(1100);
    	bot.menu("Actions").menu("Foul").menu("Personal").click();
    	assertFalse(bot.toggleButtonWithTooltip("Start/stop clock").isPressed());
    	assertTrue(bot.getFinder().findControls(WithText.withText("Team action")).size() == 0);
    	bot.toggleButtonWithId("T","2",1).click();
    	bot.button("Cancel").click();
    	bot.button("Non-shooting").click();
    	
    	bot.menu("Actions").menu("Foul").menu("Personal").click();
    	bot.toggleButtonWithId("T","1",1).click();
    	// Team 1 now has 5, 7, 9, 10 and 14 on court after the disqualification, so index 1 is
    	// shirt 7, the expected fouler.
    	bot.button(3).click();
    	bot.button("Offensive").click();
    	bot.menu("Actions").menu("Foul").menu("Personal").click();
    	bot.toggleButtonWithId("T","2",1).click();
    	bot.button(0).click();
    	bot.button("Shooting").click();
    	bot.button("1").click();
    	bot.button("Missed").click();
    	
    	// After the missed single throw, the clock is already running and a rebound prompt with
    	// both team-action buttons is open. The text here includes the mnemonic ampersand, unlike
    	// the bot.button lookups. Team 2's team action answers the prompt, and the clock is then
    	// stopped by hand.
    	assertTrue(bot.getFinder().findControls(WithText.withText("&Cancel")).size() == 1);
    	assertTrue(bot.getFinder().findControls(WithText.withText("Team action")).size() == 2);
    	assertTrue(bot.toggleButtonWithTooltip("Start/stop clock").isPressed());
    	bot.button("Team action", 1).click();
    	bot.toggleButtonWithTooltip("Start/stop clock").click();    	
    	
    	// Starting from 0 and 1: team 1 adds its offensive foul, giving 1, and team 2 adds the
    	// non-shooting and shooting fouls, giving 3. So every personal foul counts one for its
    	// team, whatever its kind.
    	assertEquals(bot.label(3).getText(), "Team Fouls: 1");
    	assertEquals(bot.label(7).getText(), "Team Fouls: 3");
    	
    	game = dbManager.loadGame("TG1");

    	int i = game.getActions().size();
    	
    	// The offensive-foul turnover sits between the second and third fouls, so its expected
    	// position is i-4.
    	TFoulAction foul = (TFoulAction) TActionFactory.createAction(TActionType.Foul, game);
    	foul.setTeam(2);
    	foul.setPlayer(7);
    	foul.setType(TFoulType.Personal);
    	foul.setPlayerReceived(0);
    	foul.setKind(TFoulKind.NonShooting);
    	foul.setShotsAwarded(0);
    	
    	TFoulAction foul2 = (TFoulAction) TActionFactory.createAction(TActionType.Foul, game);
    	foul2.setTeam(1);
    	foul2.setPlayer(7);
    	foul2.setType(TFoulType.Personal);
    	foul2.setPlayerReceived(10);
    	foul2.setKind(TFoulKind.Offensive);
    	foul2.setShotsAwarded(0);
    	
    	TTurnoverAction to = (TTurnoverAction) TActionFactory.createAction(TActionType.Turnover, game);
    	to.setTeam(1);
    	to.setPlayer(7);
    	to.setType(TTurnoverType.OffensiveFoul);
    	
    	TFoulAction foul3 = (TFoulAction) TActionFactory.createAction(TActionType.Foul, game);
    	foul3.setTeam(2);
    	foul3.setPlayer(7);
    	foul3.setType(TFoulType.Personal);
    	foul3.setPlayerReceived(5);
    	foul3.setKind(TFoulKind.Shooting);
    	foul3.setShotsAwarded(1);
    	
    	TFreeThrowAction ft = (TFreeThrowAction) TActionFactory.createAction(TActionType.FreeThrow, game);
    	ft.setTeam(1);
    	ft.setPlayer(5);
    	ft.setMade(TFreeThrowMade.Missed);
    	ft.setThrowNumber(1);
    	ft.setThrowsLeft(0);
    	
    	TReboundAction reb = (TReboundAction) TActionFactory.createAction(TActionType.Rebound, game);
    	reb.setTeam(2);
    	reb.setPlayer(0);
    	reb.setType(TReboundType.Defensive);
    	
    	assertEquals(game.getActions().get(i-1), reb);
    	assertEquals(game.getActions().get(i-2), ft);
    	assertEquals(game.getActions().get(i-3), foul3);
    	assertEquals(game.getActions().get(i-4), to);
    	assertEquals(game.getActions().get(i-5), foul2);
    	assertEquals(game.getActions().get(i-6), foul);
    }
    
    /**
     * Picks team 1's rebounder from the bench-players list instead of the court toggles. The YES
     * preset is in place beforehand, as it is for deletions elsewhere. Only the stored rebound is
     * checked: shirt 6, Offensive.
     */
    @RunOrder(order = 11)
    public void testRebound() throws Exception {
    	GenericWindow.SWT_TEST_RESULT = SWT.YES;
    	bot.menu("Actions").menu("Rebound").click();
    	assertTrue(bot.getFinder().findControls(WithText.withText("Team action")).size() == 2);
    	// The tooltip lookup with index 0 takes team 1's bench button.
    	bot.buttonWithTooltip("Bench players", 0).click();
    	bot.button(1).click();
    	bot.button("Offensive").click();
    	
    	game = dbManager.loadGame("TG1");

    	int i = game.getActions().size();   	
    	    	
    	assertTrue(game.getActions().get(i-1).getActionType() == TActionType.Rebound &&
			game.getActions().get(i-1).getTeam() == 1 &&
			game.getActions().get(i-1).getPlayer() == 6 &&
			((TReboundAction)game.getActions().get(i-1)).getType() == TReboundType.Offensive);
    }
    
    /**
     * Sets 01:55, runs the clock for 1.1 seconds and picks Block, which stops it. Team 1's index
     * 3, shirt 10, is the blocker. The team-action button that follows stores a defensive team
     * rebound, player 0, for team 1 after the block.
     */
    @RunOrder(order = 12)
    public void testBlock() throws Exception {
    	setClock("01","55");
    	bot.table().pressShortcut(SWT.NONE, ' ');
    	Thread.sleep(1100);
    	bot.menu("Actions").menu("Block").click();
    	bot.toggleButtonWithId("T","1",3).click();
    	
    	bot.button("Team action", 0).click();
    	
    	assertFalse(bot.toggleButtonWithTooltip("Start/stop clock").isPressed());
    	// 01:55 less 1.1 seconds shows 01:54, because the partial second is not shown.
    	assertEquals(bot.text().getText(), "01:54");
    	
    	game = dbManager.loadGame("TG1");

    	int i = game.getActions().size();
    	
    	// A rebound is recorded after the block, so the block sits at i-2.
    	assertTrue(game.getActions().get(i-1).getActionType() == TActionType.Rebound &&
			game.getActions().get(i-1).getTeam() == 1 &&
			game.getActions().get(i-1).getPlayer() == 0 &&
			((TReboundAction)game.getActions().get(i-1)).getType() == TReboundType.Defensive);
    	assertTrue(game.getActions().get(i-2).getActionType() == TActionType.Block &&
			game.getActions().get(i-2).getTeam() == 1 &&
			game.getActions().get(i-2).getPlayer() == 10);
    }
    
    /**
     * Runs through every turnover type. Bad pass and ball handling then disable the losing team
     * and ask for a stealer from the other team, and the clock is running again afterwards and
     * stopped by hand. The violations ask for no stealer and leave the clock stopped. The 8 and 24
     * second violations and Other also offer team-action buttons.
     */
    @RunOrder(order = 13)
    public void testTurnover() throws Exception {
    	bot.table().pressShortcut(SWT.NONE, ' ');
    	// Space starts the clock before each turnover, so the asserts show whether the turnover
    	// flow leaves it running or stopped.
    	bot.menu("Actions").menu("Turnover").menu("Bad pass").click();
    	assertTrue(bot.getFinder().findControls(WithText.withText("Team action")).size() == 0);
    	bot.toggleButtonWithId("T","1",0).click();
    	assertFalse(bot.toggleButtonWithId("T","1",0).isEnabled());
    	bot.toggleButtonWithId("T","2",0).click();
    	assertTrue(bot.toggleButtonWithTooltip("Start/stop clock").isPressed());
    	bot.toggleButtonWithTooltip("Start/stop clock").click();
    	
    	bot.table().pressShortcut(SWT.NONE, ' ');
    	bot.menu("Actions").menu("Turnover").menu("Ball handling").click();
    	assertTrue(bot.getFinder().findControls(WithText.withText("Team action")).size() == 0);
    	bot.toggleButtonWithId("T","2",1).click();
    	assertFalse(bot.toggleButtonWithId("T","2",0).isEnabled());
    	bot.toggleButtonWithId("T","1",1).click();
    	assertTrue(bot.toggleButtonWithTooltip("Start/stop clock").isPressed());
    	bot.toggleButtonWithTooltip("Start/stop clock").click();
    	
    	// No Space here: the clock was stopped by hand after the ball-handling steal.
    	bot.menu("Actions").menu("Turnover").menu("Out of bounds").click();
    	assertTrue(bot.getFinder().findControls(WithText.withText("Team action")).size() == 0);
    	bot.toggleButtonWithId("T","1",2).click();
    	assertTrue(bot.toggleButtonWithId("T","1",2).isEnabled());

    	bot.table().pressShortcut(SWT.NONE, ' ');
    	bot.menu("Actions").menu("Turnover").menu("Travelling").click();
    	assertTrue(bot.getFinder().findControls(WithText.withText("Team action")).size() == 0);
    	bot.toggleButtonWithId("T","2",2).click();
    	assertTrue(bot.toggleButtonWithId("T","2",2).isEnabled());
    	assertFalse(bot.toggleButtonWithTooltip("Start/stop clock").isPressed());
    	
    	bot.table().pressShortcut(SWT.NONE, ' ');
    	bot.menu("Actions").menu("Turnover").menu("3 seconds violation").click();
    	assertTrue(bot.getFinder().findControls(WithText.withText("Team action")).size() == 0);
    	bot.toggleButtonWithId("T","1",3).click();
    	assertTrue(bot.toggleButtonWithId("T","1",3).isEnabled());
    	assertFalse(bot.toggleButtonWithTooltip("Start/stop clock").isPressed());

    	bot.table().pressShortcut(SWT.NONE, ' ');
    	bot.menu("Actions").menu("Turnover").menu("5 seconds violation").click();
    	assertTrue(bot.getFinder().findControls(WithText.withText("Team action")).size() == 0);
    	bot.toggleButtonWithId("T","2",3).click();
    	assertTrue(bot.toggleButtonWithId("T","2",3).isEnabled());
    	assertFalse(bot.toggleButtonWithTooltip("Start/stop clock").isPressed());

    	bot.table().pressShortcut(SWT.NONE, ' ');
    	// From here on the menu offers both team-action buttons; the 24-second violation is
    	// recorded as team 2's team action, stored as player 0.
    	bot.menu("Actions").menu("Turnover").menu("8 seconds violation").click();
    	assertTrue(bot.getFinder().findControls(WithText.withText("Team action")).size() == 2);
    	bot.toggleButtonWithId("T","1",4).click();
    	assertTrue(bot.toggleButtonWithId("T","1",4).isEnabled());
    	assertFalse(bot.toggleButtonWithTooltip("Start/stop clock").isPressed());
    	
    	bot.table().pressShortcut(SWT.NONE, ' ');
    	bot.menu("Actions").menu("Turnover").menu("24 seconds violation").click();
    	assertTrue(bot.getFinder().findControls(WithText.withText("Team action")).size() == 2);
    	// Other is the only violation after which the clock is still running, as the assert
    	// further down requires.
    	bot.button("Team action", 1).click();
    	assertFalse(bot.toggleButtonWithTooltip("Start/stop clock").isPressed());

    	bot.table().pressShortcut(SWT.NONE, ' ');
    	bot.menu("Actions").menu("Turnover").menu("Other").click();
    	assertTrue(bot.getFinder().findControls(WithText.withText("Team action")).size() == 2);
    	bot.toggleButtonWithId("T","2",4).click();
    	assertTrue(bot.toggleButtonWithId("T","2",4).isEnabled());
    	assertTrue(bot.toggleButtonWithTooltip("Start/stop clock").isPressed());
    	bot.toggleButtonWithTooltip("Start/stop clock").click();
  	
    	game = dbManager.loadGame("TG1");
    	
    	int i = game.getActions().size();
    	
    	// In the expected order each steal comes right after its turnover and names that turnover
    	// as its parent.
    	TTurnoverAction badpass = (TTurnoverAction) TActionFactory.createAction(TActionType.Turnover, game);
    	badpass.setTeam(1);
    	badpass.setPlayer(5);
    	badpass.setType(TTurnoverType.BadPass);

    	TStealAction steal1 = (TStealAction) TActionFactory.createAction(TActionType.Steal, game);
    	steal1.setParentAction(badpass);
    	steal1.setTeam(2);
    	steal1.setPlayer(4);
    	
    	TTurnoverAction ballhand = (TTurnoverAction) TActionFactory.createAction(TActionType.Turnover, game);
    	ballhand.setTeam(2);
    	ballhand.setPlayer(7);
    	ballhand.setType(TTurnoverType.BallHandling);
    	
    	TStealAction steal2 = (TStealAction) TActionFactory.createAction(TActionType.Steal, game);
    	steal2.setParentAction(ballhand);
    	steal2.setTeam(1);
    	steal2.setPlayer(7);
    	
    	TTurnoverAction outofbounds = (TTurnoverAction) TActionFactory.createAction(TActionType.Turnover, game);
    	outofbounds.setTeam(1);
    	outofbounds.setPlayer(9);
    	outofbounds.setType(TTurnoverType.OutOfBounds);
    	
    	TTurnoverAction travelling = (TTurnoverAction) TActionFactory.createAction(TActionType.Turnover, game);
    	travelling.setTeam(2);
    	travelling.setPlayer(8);
    	travelling.setType(TTurnoverType.Travelling);

    	TTurnoverAction secs3 = (TTurnoverAction) TActionFactory.createAction(TActionType.Turnover, game);
    	secs3.setTeam(1);
    	secs3.setPlayer(10);
    	secs3.setType(TTurnoverType.Secs3);
    	
    	TTurnoverAction secs5 = (TTurnoverAction) TActionFactory.createAction(TActionType.Turnover, game);
    	secs5.setTeam(2);
    	secs5.setPlayer(10);
    	secs5.setType(TTurnoverType.Secs5);

    	TTurnoverAction secs8 = (TTurnoverAction) TActionFactory.createAction(TActionType.Turnover, game);
    	secs8.setTeam(1);
    	secs8.setPlayer(14);
    	secs8.setType(TTurnoverType.Secs8);

    	TTurnoverAction secs24 = (TTurnoverAction) TActionFactory.createAction(TActionType.Turnover, game);
    	secs24.setTeam(2);
    	secs24.setPlayer(0);
    	secs24.setType(TTurnoverType.Secs24);
    	
    	TTurnoverAction other = (TTurnoverAction) TActionFactory.createAction(TActionType.Turnover, game);
    	other.setTeam(2);
    	other.setPlayer(11);
    	other.setType(TTurnoverType.Other);
    	
    	assertEquals(game.getActions().get(i-1), other);
    	assertEquals(game.getActions().get(i-2), secs24);
    	assertEquals(game.getActions().get(i-3), secs8);
    	assertEquals(game.getActions().get(i-4), secs5);
    	assertEquals(game.getActions().get(i-5), secs3);
    	assertEquals(game.getActions().get(i-6), travelling);
    	assertEquals(game.getActions().get(i-7), outofbounds);
    	assertEquals(game.getActions().get(i-8), steal2);
    	assertEquals(game.getActions().get(i-9), ballhand);
    	assertEquals(game.getActions().get(i-10), steal1);
    	assertEquals(game.getActions().get(i-11), badpass);
    }
    
    /**
     * Enters the steal first and then the player who lost the ball. The stealer's team is
     * disabled, team 1's index 4, shirt 14, loses the ball, and a turnover type is chosen. Here
     * the turnover is the child and the steal the parent, the reverse of testTurnover.
     */
    @RunOrder(order = 14)
    public void testSteal() throws Exception {
    	bot.menu("Actions").menu("Steal").click();
    	assertTrue(bot.getFinder().findControls(WithText.withText("Team action")).size() == 0);
    	bot.toggleButtonWithId("T","2",4).click();
    	assertFalse(bot.toggleButtonWithId("T","2",4).isEnabled());
    	bot.toggleButtonWithId("T","1",4).click();
    	bot.button("Ball handling").click();
    	
    	game = dbManager.loadGame("TG1");

    	int i = game.getActions().size();
    	
    	TStealAction steal = (TStealAction) TActionFactory.createAction(TActionType.Steal, game);
    	steal.setTeam(2);
    	steal.setPlayer(11);
    	
    	TTurnoverAction to = (TTurnoverAction) TActionFactory.createAction(TActionType.Turnover, game);
    	// Parent set before the other fields, unlike testTurnover; the expected action is compared
    	// as a whole, so the order of setters does not matter.
    	to.setParentAction(steal);
    	to.setTeam(1);
    	to.setPlayer(14);
    	to.setType(TTurnoverType.BallHandling);

    	assertEquals(game.getActions().get(i-1), to);
    	assertEquals(game.getActions().get(i-2), steal);
    }

    /**
     * Records shots by clicking the court map at pixel positions and then choosing shooter,
     * outcome and type, over three clock settings. The stored coordinates are on a different scale
     * from the click pixels: the click at 20,100 is expected as 74,372. The expected values are
     * taken as given.
     */
    @RunOrder(order = 15)
    public void testShot() throws Exception {
    	setClock("01", "50");
    	// T=01:50
    	sendMouseClick("CourtMap", 20, 100, 1);
    	bot.toggleButtonWithId("T","1",2).click();
    	bot.button("Missed").click();
    	bot.button("Cancel").click();
    	bot.toggleButtonWithId("T","2",0).click();
    	sendMouseClick("CourtMap", 200, 230, 1);
    	bot.button("Made").click();
    	bot.button("Cancel").click();
    	bot.toggleButtonWithId("T","1",0).click();
    	sendMouseClick("CourtMap", 100, 100, 1);
    	bot.button("Missed + Putback").click();
    	bot.toggleButtonWithId("T","1",1).click();
    	bot.button("Made").click();
    	
    	bot.menu("Actions").menu("Turnover").menu("Bad pass").click();
    	bot.toggleButtonWithId("T", "2", 4).click();
    	
    	setClock("01", "40");
    	// T=01:40
    	sendMouseClick("CourtMap", 272, 40, 1);
    	bot.toggleButtonWithId("T","1",3).click();
    	bot.button("Made").click();
    	bot.toggleButtonWithId("T","1",2).click();
    	setClock("01", "30");
    	// T=01:30
    	sendMouseClick("CourtMap", 200, 90, 1);
    	bot.toggleButtonWithId("T", "2", 3).click();
    	bot.button("Blocked").click();
    	bot.button("Hook shot").click();
    	
    	assertFalse(bot.toggleButtonWithId("T","2",0).isEnabled());
    	bot.toggleButtonWithId("T","1",0).click();
    	bot.toggleButtonWithId("T","2",4).click();
    	sendMouseClick("CourtMap", 170, 50, 1);
    	bot.toggleButtonWithId("T", "2", 4).click();
    	bot.button("Made").click();
    	bot.button("Dunk").click();
    	bot.button("Cancel").click();
    	
    	bot.table().pressShortcut(SWT.NONE, ' ');
    	bot.toggleButtonWithId("T","1",4).click();
    	// The click with mouse button 3 goes straight to the shot type, and the stored shot is
    	// Missed. Team 2's team action then supplies the defensive rebound.
    	sendMouseClick("CourtMap", 260, 140, 3);
    	bot.button("Driving Lay-Up").click();
    	bot.button("Team action", 1).click();
    	
    	assertFalse(bot.toggleButtonWithTooltip("Start/stop clock").isPressed());

    	game = dbManager.loadGame("TG1");
    	
    	int i = game.getActions().size();
    	
    	// Expected actions are built after setting the game's current time to the elapsed value
    	// for each phase: 10:00 minus 01:50 is 08:10, 01:40 gives 08:20 and 01:30 gives 08:30.
    	game.setCurrentTime("00:08:10");
    	    	
    	TShotAction shot3pt = (TShotAction) TActionFactory.createAction(TActionType.Shot, game);
    	shot3pt.setTeam(1);
    	shot3pt.setPlayer(9);
    	shot3pt.setCoordX(74);
    	shot3pt.setCoordY(372);
    	shot3pt.setMade(TShotMade.Missed);
    	shot3pt.setType(TShotType.JumpShot);
    	shot3pt.setPoints(3);
    	
    	TShotAction fastbreak3pt = (TShotAction) TActionFactory.createAction(TActionType.Shot, game);
    	fastbreak3pt.setTeam(2);
    	fastbreak3pt.setPlayer(4);
    	fastbreak3pt.setCoordX(744);
    	fastbreak3pt.setCoordY(856);
    	fastbreak3pt.setMade(TShotMade.Made);
    	fastbreak3pt.setType(TShotType.JumpShot);
    	fastbreak3pt.setPoints(3);
    	fastbreak3pt.setFastBreak(true);

    	TShotAction shot2pt = (TShotAction) TActionFactory.createAction(TActionType.Shot, game);
    	shot2pt.setTeam(1);
    	shot2pt.setPlayer(5);
    	shot2pt.setCoordX(372);
    	shot2pt.setCoordY(372);
    	shot2pt.setMade(TShotMade.Missed);
    	shot2pt.setType(TShotType.JumpShot);
    	shot2pt.setPoints(2);
    	
    	TReboundAction offreb = (TReboundAction) TActionFactory.createAction(TActionType.Rebound, game);
    	offreb.setTeam(1);
    	offreb.setPlayer(7);
    	offreb.setType(TReboundType.Offensive);
    	offreb.setParentAction(shot2pt);
    	
    	TShotAction putback = (TShotAction) TActionFactory.createAction(TActionType.Shot, game);
    	putback.setTeam(1);
    	putback.setPlayer(7);
    	putback.setCoordX(750);
    	putback.setCoordY(750);
    	putback.setMade(TShotMade.Made);
    	putback.setType(TShotType.PutBack);
    	putback.setPoints(2);
    	putback.setFastBreak(true);
    	putback.setSecondChance(true);
    	putback.setParentAction(shot2pt);
    	
    	TTurnoverAction badpass = (TTurnoverAction) TActionFactory.createAction(TActionType.Turnover, game);
    	badpass.setTeam(2);
    	badpass.setPlayer(11);
    	badpass.setType(TTurnoverType.BadPass);

    	game.setCurrentTime("00:08:20");
    	    	
    	TShotAction alleyoop = (TShotAction) TActionFactory.createAction(TActionType.Shot, game);
    	alleyoop.setTeam(1);
    	alleyoop.setPlayer(10);
    	alleyoop.setCoordX(1012);
    	alleyoop.setCoordY(149);
    	alleyoop.setMade(TShotMade.Made);
    	alleyoop.setType(TShotType.JumpShot); /* Not exactly accurate */
    	alleyoop.setPoints(2);
    	alleyoop.setFromTurnover(true);
    	
    	TAssistAction ast = (TAssistAction) TActionFactory.createAction(TActionType.Assist, game);
    	ast.setTeam(1);
    	ast.setPlayer(9);
    	ast.setParentAction(alleyoop);
    	
    	game.setCurrentTime("00:08:30");

    	TShotAction block = (TShotAction) TActionFactory.createAction(TActionType.Shot, game);
    	block.setTeam(2);
    	block.setPlayer(10);
    	block.setCoordX(744);
    	block.setCoordY(335);
    	block.setMade(TShotMade.Blocked);
    	block.setType(TShotType.HookShot);
    	block.setPoints(2);
    	
    	TBlockAction blk = (TBlockAction) TActionFactory.createAction(TActionType.Block, game);
    	blk.setTeam(1);
    	blk.setPlayer(5);
    	blk.setParentAction(block);
    	
    	TReboundAction reboffence = (TReboundAction) TActionFactory.createAction(TActionType.Rebound, game);
    	reboffence.setTeam(2);
    	reboffence.setPlayer(11);
    	reboffence.setType(TReboundType.Offensive);
    	reboffence.setParentAction(block);
    	
    	TShotAction forth2pt = (TShotAction) TActionFactory.createAction(TActionType.Shot, game);
    	forth2pt.setTeam(2);
    	forth2pt.setPlayer(11);
    	forth2pt.setCoordX(633);
    	forth2pt.setCoordY(186);
    	forth2pt.setMade(TShotMade.Made);
    	forth2pt.setType(TShotType.Dunk);
    	forth2pt.setPoints(2);
    	forth2pt.setSecondChance(true); 
    	
    	TShotAction three2pt = (TShotAction) TActionFactory.createAction(TActionType.Shot, game);
    	three2pt.setTeam(1);
    	three2pt.setPlayer(14);
    	three2pt.setCoordX(968);
    	three2pt.setCoordY(521);
    	three2pt.setMade(TShotMade.Missed);
    	three2pt.setType(TShotType.DrivingLayUp);
    	three2pt.setPoints(2);
    	
    	TReboundAction defrebound = (TReboundAction) TActionFactory.createAction(TActionType.Rebound, game);
    	defrebound.setTeam(2);
    	defrebound.setPlayer(0);
    	defrebound.setType(TReboundType.Defensive);
    	defrebound.setParentAction(three2pt);
    	
    	// Fourteen actions are compared from i-14, the first missed three-pointer, up to i-1, the
    	// closing defensive rebound.
    	assertEquals(game.getActions().get(i-1), defrebound);
    	assertEquals(game.getActions().get(i-2), three2pt);
    	assertEquals(game.getActions().get(i-3), forth2pt);
    	assertEquals(game.getActions().get(i-4), reboffence);
    	assertEquals(game.getActions().get(i-5), blk);
    	assertEquals(game.getActions().get(i-6), block);
    	assertEquals(game.getActions().get(i-7), ast);
    	assertEquals(game.getActions().get(i-8), alleyoop);
    	assertEquals(game.getActions().get(i-9), badpass);
    	assertEquals(game.getActions().get(i-10), putback);
    	assertEquals(game.getActions().get(i-11), offreb);
    	assertEquals(game.getActions().get(i-12), shot2pt);
    	assertEquals(game.getActions().get(i-13), fastbreak3pt);
    	assertEquals(game.getActions().get(i-14), shot3pt);
    }
    
    /**
     * Takes team 2's shirt 7 to its fifth foul. It already has three: the unsportsmanlike one and
     * two personal ones. The first foul here, at 01:10, is non-shooting. The second, at 00:50, is
     * shooting with one shot, after which a "Select player in" shell must appear.
     */
    @RunOrder(order = 16)
    public void test5thFoul() throws Exception {
    	setClock("01","10");
    	bot.menu("Actions").menu("Foul").menu("Personal").click();
    	bot.toggleButtonWithId("T", "2", 1).click();
    	bot.button("Cancel").click();
    	bot.button("Non-shooting").click();
    	
    	setClock("00","50");
    	bot.toggleButtonWithId("T", "2", 1).click();
    	bot.menu("Actions").menu("Foul").menu("Personal").click();
    	bot.button(4).click();
    	bot.button("Shooting").click();
    	bot.button("1").click();
    	// Button 1 in that shell brings in shirt 6, which is the expected substitution.
    	assertEquals(bot.activeShell().getText(), "Select player in");
    	bot.button(1).click();
    	bot.checkBox("Second chance points").select();
    	bot.button("Made").click();
    	
    	game = dbManager.loadGame("TG1");
    	
    	int i = game.getActions().size();
    	
    	TFoulAction foul = (TFoulAction) TActionFactory.createAction(TActionType.Foul, game);
    	foul.setTeam(2);
    	foul.setPlayer(7);
    	foul.setType(TFoulType.Personal);
    	foul.setPlayerReceived(14);
    	foul.setKind(TFoulKind.Shooting);
    	foul.setShotsAwarded(1);
    	
    	TSubstitutionAction subst = (TSubstitutionAction) TActionFactory.createAction(TActionType.Substitution, game);
    	subst.setTeam(2);
    	subst.setPlayer(7);
    	subst.setPlayerIn(6);
    	// The substitution and the free throw both name the fifth foul as their parent; the made
    	// throw also has second chance set.
    	subst.setParentAction(foul);
    	
    	TFreeThrowAction ft = (TFreeThrowAction) TActionFactory.createAction(TActionType.FreeThrow, game);
    	ft.setTeam(1);
    	ft.setPlayer(14);
    	ft.setMade(TFreeThrowMade.Made);
    	ft.setThrowNumber(1);
    	ft.setThrowsLeft(0);
    	ft.setSecondChance(true);
    	ft.setParentAction(foul);
    	
    	assertEquals(game.getActions().get(i-1), ft);
    	assertEquals(game.getActions().get(i-2), subst);
    	assertEquals(game.getActions().get(i-3), foul);
    }
    
    /**
     * Lets the clock run out from 00:02 and checks the quarter buttons, then enters more data,
     * ends the quarter and starts the next one.
     */
    @RunOrder(order = 17)
    public void testEndQuarter() throws Exception {
    	// Test new quarter functionality
    	setClock("00","02");
    	bot.table().pressShortcut(SWT.NONE, ' ');
    	GenericWindow.SWT_TEST_RESULT = SWT.NO;
    	// 3.1 seconds is longer than the two seconds left, so the clock reaches 00:00 during the
    	// wait. The preset is NO while it does, and End Quarter is still enabled afterwards, so
    	// the quarter has not been closed.
    	Thread.sleep(3100);
    	
    	assertEquals(bot.getFinder().findControls(WithText.withText("Start Game")).size(), 0);
    	assertEquals(bot.getFinder().findControls(WithTooltip.withTooltip("End Game")).size(), 0);
    	assertEquals(bot.getFinder().findControls(WithTooltip.withTooltip("Next Quarter")).size(), 1);
    	assertEquals(bot.getFinder().findControls(WithTooltip.withTooltip("End Quarter")).size(), 1);
    	
    	assertTrue(bot.buttonWithTooltip("End Quarter").isEnabled());
    	assertFalse(bot.buttonWithTooltip("Next Quarter").isEnabled());
    	// Add some game data
    	bot.toggleButtonWithId("T","2",2).click();
    	// Actions are still accepted at 00:00: a fast-break lay-up by team 2's index 2, then a
    	// team 2 pick. They are not read back.
    	sendMouseClick("CourtMap", 260, 80, 1);
    	bot.checkBox("Fast break").select();
    	bot.button("Made").click();
    	bot.button("Lay-Up").click();
    	bot.button("Cancel").click();
    	bot.toggleButtonWithId("T","2",0).click();
    	
    	// End Quarter disables itself and enables Next Quarter. After Next Quarter both are
    	// disabled.
    	bot.buttonWithTooltip("End Quarter").click();
    	assertFalse(bot.buttonWithTooltip("End Quarter").isEnabled());
    	assertTrue(bot.buttonWithTooltip("Next Quarter").isEnabled());
    	bot.buttonWithTooltip("Next Quarter").click();
    	assertFalse(bot.buttonWithTooltip("End Quarter").isEnabled());
    	assertFalse(bot.buttonWithTooltip("Next Quarter").isEnabled());
    	
    	// After Next Quarter the team fouls are back to 0, both time-out labels read 2/2, and the
    	// clock shows 10:00, the base of the elapsed times computed in testClock and testShot.
    	assertEquals(bot.label(3).getText(), "Team Fouls: 0");
    	assertEquals(bot.label(7).getText(), "Team Fouls: 0");
    	assertEquals(bot.label(4).getText(), "Time-Outs: 2/2");
    	assertEquals(bot.label(8).getText(), "Time-Outs: 2/2");
    	assertEquals(bot.text().getText(), "10:00");
    	
    	// Test undo for last end quarter
    	GenericWindow.SWT_TEST_RESULT = SWT.YES;
        // Deleting row 0 undoes the newest step first. The first delete removes Next Quarter,
        // which becomes enabled again; the second removes End Quarter, which becomes enabled
        // again.
        bot.table().select(0);
        bot.table().pressShortcut(KeyStroke.getInstance(SWT.DEL));
        assertFalse(bot.buttonWithTooltip("End Quarter").isEnabled());
    	assertTrue(bot.buttonWithTooltip("Next Quarter").isEnabled());

    	bot.table().select(0);
        bot.table().pressShortcut(KeyStroke.getInstance(SWT.DEL));
        
    	assertTrue(bot.buttonWithTooltip("End Quarter").isEnabled());
    	assertFalse(bot.buttonWithTooltip("Next Quarter").isEnabled());
    	
    	// Redoing both steps leaves the game in the second quarter for testEndGame.
    	bot.buttonWithTooltip("End Quarter").click();
    	bot.buttonWithTooltip("Next Quarter").click();
    }
    
    /**
     * Plays the second, third and fourth quarters with a few actions each and checks the
     * end-of-game buttons. It ends by closing the window from the Game menu with the preset at
     * YES.
     */
    @RunOrder(order = 18)
    public void testEndGame() throws Exception {
    	setClock("05","00");
    	bot.toggleButtonWithId("T","2",2).click();
    	sendMouseClick("CourtMap", 150, 20, 1);
    	bot.checkBox("Points from turnover").select();
    	bot.button("Made").click();
    	bot.button("Alley-Oop").click();
    	bot.toggleButtonWithId("T","2",4).click();
    	setClock("00","00");
    	
    	bot.buttonWithTooltip("End Quarter").click();
    	bot.buttonWithTooltip("Next Quarter").click();
    	
    	// At the start of the third quarter both time-out labels read 0/3.
    	assertEquals(bot.label(4).getText(), "Time-Outs: 0/3");
    	assertEquals(bot.label(8).getText(), "Time-Outs: 0/3");
    	
    	setClock("08","27");
    	bot.toggleButtonWithId("T", "1", 4).click();
    	bot.button("Substitute One").click();
    	bot.button(6).click();
    	setClock("00","00");
    	
    	bot.buttonWithTooltip("End Quarter").click();
    	bot.buttonWithTooltip("Next Quarter").click();
    	
    	setClock("06","42");

    	// These fourth-quarter actions are only entered, not read back; the test checks the
    	// buttons reached at the end.
    	sendMouseClick("CourtMap", 230, 60, 1);
    	bot.toggleButtonWithId("T", "1", 4).click();
    	bot.button("Blocked").click();
    	bot.button("Tip-In").click();

    	bot.toggleButtonWithId("T", "2", 2).click();
    	
    	bot.toggleButtonWithId("T", "1", 4).click();
    	sendMouseClick("CourtMap", 160, 80, 1);
    	bot.toggleButtonWithId("T", "2", 4).click();
    	bot.button("Made").click();
    	bot.button("Jump shot").click();
    	bot.button("Cancel").click();

    	bot.menu("Actions").menu("Foul").menu("Personal").click();
    	bot.toggleButtonWithId("T", "1", 3).click();
    	bot.button(2).click();
    	bot.button("Non-shooting").click();
    	
    	setClock("00","01");
    	
    	// As in testClock, ALT+PAGE_UP on the main window takes one second off, so 00:01 becomes
    	// 00:00 before End Quarter.
    	bot.table().pressShortcut(SWT.ALT, SWT.PAGE_UP, '\0');
    	bot.buttonWithTooltip("End Quarter").click();
    	
    	// After the fourth quarter, End Game replaces End Quarter, and both End Game and Next
    	// Quarter are enabled.
    	assertEquals(bot.getFinder().findControls(WithText.withText("Start Game")).size(), 0);
    	assertEquals(bot.getFinder().findControls(WithTooltip.withTooltip("End Game")).size(), 1);
    	assertEquals(bot.getFinder().findControls(WithTooltip.withTooltip("Next Quarter")).size(), 1);
    	assertEquals(bot.getFinder().findControls(WithTooltip.withTooltip("End Quarter")).size(), 0);
    	
    	assertTrue(bot.buttonWithTooltip("End Game").isEnabled());
    	assertTrue(bot.buttonWithTooltip("Next Quarter").isEnabled());
    	
    	// The preset is YES when Close window is chosen; this is the last step in the ordered
    	// sequence.
    	GenericWindow.SWT_TEST_RESULT = SWT.YES;
    	bot.menu("Game").menu("Close window").click();
    }
}
