/*
 * Drives the game editor through SWTBot to edit one action each of several kinds in the game
 * loaded as "TG1". For each action it checks the edit dialog's starting fields, checks that bad
 * input keeps the dialog open, and checks that the saved result equals an in-memory copy. setUp
 * opens the game window only once and keeps the loaded game in a static field, so all tests share
 * one window and must run in their RunOrder. Each test maps an action index to a table row and
 * opens the dialog with Ctrl+E. It then sets the expected values on the action object while
 * entering the same values in the widgets, saves, reloads the game and compares.
 */
package de.dortaria.test.gui;

import de.dortaria.actions.TAction;
import de.dortaria.actions.TActionFactory;
import de.dortaria.actions.TFoulAction;
import de.dortaria.actions.TFreeThrowAction;
import de.dortaria.actions.TReboundAction;
import de.dortaria.actions.TShotAction;
import de.dortaria.actions.TStealAction;
import de.dortaria.actions.TSubstitutionAction;
import de.dortaria.actions.TTurnoverAction;
import de.dortaria.beans.TGame;
import de.dortaria.gui.GenericWindow;
import de.dortaria.netcasting.Utils;
import de.dortaria.test.RunOrder;

import java.util.Calendar;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Shell;

public class EditActionsTest extends SWTTestCase {
    /**
     * Static because JUnit creates a new instance for each test method; null tells setUp that the
     * game window is not open yet.
     */
    static TGame game = null;
    public EditActionsTest() {
        super("Edit Game Test");
    }

    @Override
    public void setUp() throws Exception {
        super.setUp();
        // Reset before each test because the field is static and testSubstitution sets it to YES.
        GenericWindow.SWT_TEST_RESULT = SWT.OK;
        // Only the first test opens the window; later tests find it still open from the previous
        // test.
        if (game == null) {
            bot.table().select(0);
            game = dbManager.loadGame("TG1");
            bot.button("Open game").click();
        }
    }

    /**
     * Compares the just-opened dialog with the action: label 3 holds the quarter and label 5 says
     * whether the action has a parent. The time field is editable only for actions without a
     * parent, and combo 0 lists teams from index 0, so team 1 is index 0.
     */
    private void checkAction(TAction action) {
        assertEquals(bot.label(3).getText(), String.valueOf(action.getQuarter()));
        if (action.getParentAction() == null) {
            assertEquals(bot.label(5).getText(), "No");
            assertTrue(bot.dateTime(0).isEnabled());
        } else {
            assertEquals(bot.label(5).getText(), "Yes");
            assertFalse(bot.dateTime(0).isEnabled());
        }
        Calendar c = Calendar.getInstance();
        c.setTime(bot.dateTime(0).getDate());
        // The widget's hour and minute must equal the first two colon-separated fields of the
        // formatted game time.
        String[] timeParts = Utils.formatTime(action.getGameTime(), action.getQuarter()).split(":");
        assertEquals(c.get(Calendar.HOUR_OF_DAY), Integer.parseInt(timeParts[0]));
        assertEquals(c.get(Calendar.MINUTE), Integer.parseInt(timeParts[1]));
        assertEquals(bot.comboBox(0).selectionIndex(), action.getTeam() - 1);
    }

    @RunOrder(order=1)
    public void testAssist() throws Exception {
        // Rows list actions in reverse order, so action i sits at row size - i - 1; with 60
        // actions, action 20 is row 39.
        bot.table().select(game.getActions().size() - 20 - 1);
        // Ctrl+E opens the edit dialog for the selected row, which becomes the active shell
        // captured below.
        bot.table().pressShortcut(SWT.CONTROL, 'e');
        TAction a = (TAction)game.getActions().get(20);
        assertEquals(a.getActionType(), TActionFactory.TActionType.Assist);
        checkAction(a);
        // Kept so later checks can tell a rejected OK (shell still open) from a saved one (shell
        // disposed).
        Shell shell = bot.activeShell().widget;
        // Expected stored time for the 4:43 entered further down; the object is changed first and
        // compared with the reloaded action at the end.
        a.setGameTime("00:05:17");
        Calendar c = Calendar.getInstance();
        // Starting from epoch 0 so that only the hour and minute set next matter to the dialog.
        c.setTimeInMillis(0);
        c.set(Calendar.HOUR_OF_DAY, 10);
        c.set(Calendar.MINUTE, 43);
        bot.dateTime(0).setDate(c.getTime());
        bot.button("OK").click();
        // 10:43 is refused, so the dialog stays open.
        assertFalse(shell.isDisposed());
        c.set(Calendar.HOUR_OF_DAY, 4);
        c.set(Calendar.MINUTE, 43);
        bot.dateTime(0).setDate(c.getTime());
        a.setTeam(1);
        bot.comboBox(0).setSelection(0);
        a.setPlayer(6);
        bot.comboBox(1).setSelection(0);
        bot.button("OK").click();
        // With everything else unchanged, player index 0 is what makes this save fail; index 3
        // then saves.
        assertFalse(shell.isDisposed());
        bot.comboBox(1).setSelection(3);
        bot.button("OK").click();
        // Reloading proves the change reached the database and refreshes game for the next test's
        // row arithmetic.
        game = dbManager.loadGame("TG1");
        assertEquals(a, game.getActions().get(20));
    }

    @RunOrder(order=2)
    public void testFreeThrow() throws Exception {
        bot.table().select(game.getActions().size() - 26 - 1);
        bot.table().pressShortcut(SWT.CONTROL, 'e');
        TFreeThrowAction a = (TFreeThrowAction)game.getActions().get(26);
        assertEquals(a.getActionType(), TActionFactory.TActionType.FreeThrow);
        checkAction(a);
        Shell shell = bot.activeShell().widget;
        // Non-numeric text, -1 and 4 are each refused before 1 is accepted; the second field then
        // gets the same three checks before 2.
        bot.text(0).setText("A");
        bot.button("OK").click();
        assertFalse(shell.isDisposed());
        bot.text(0).setText("-1");
        bot.button("OK").click();
        assertFalse(shell.isDisposed());
        bot.text(0).setText("4");
        bot.button("OK").click();
        assertFalse(shell.isDisposed());
        bot.text(0).setText("1");
        a.setThrowsLeft(1);
        bot.text(1).setText("A");
        bot.button("OK").click();
        assertFalse(shell.isDisposed());
        bot.text(1).setText("-1");
        bot.button("OK").click();
        assertFalse(shell.isDisposed());
        bot.text(1).setText("4");
        bot.button("OK").click();
        assertFalse(shell.isDisposed());
        bot.text(1).setText("2");
        a.setThrowNumber(2);
        // Combo 2 index 0 is expected to save as Made, checked box 1 as second chance and
        // unchecked box 2 as not from a turnover.
        a.setMade(TFreeThrowAction.TFreeThrowMade.Made);
        bot.comboBox(2).setSelection(0);
        a.setSecondChance(true);
        bot.checkBox(1).select();
        a.setFromTurnover(false);
        bot.checkBox(2).deselect();
        bot.button("OK").click();
        game = dbManager.loadGame("TG1");
        assertEquals(a, game.getActions().get(26));
    }

    @RunOrder(order=3)
    public void testFoul() throws Exception {
        // Row 1 is the second-to-last action, index size - 2.
        bot.table().select(1);
        bot.table().pressShortcut(SWT.CONTROL, 'e');
        TFoulAction a = (TFoulAction)game.getActions().get(game.getActions().size() - 2);
        checkAction(a);
        Shell shell = bot.activeShell().widget;
        // Combo 4 index 1 is saved as Shooting in the end; here it is refused with the original
        // shot count, and index 0 with 2 shots is refused too.
        bot.comboBox(4).setSelection(1);
        bot.button("OK").click();
        assertFalse(shell.isDisposed());
        bot.comboBox(4).setSelection(0);
        bot.text(0).setText("2");
        bot.button("OK").click();
        assertFalse(shell.isDisposed());
        bot.comboBox(4).setSelection(1);
        bot.text(0).setText("4");
        bot.button("OK").click();
        bot.text(0).setText("2");
        a.setShotsAwarded(2);
        a.setKind(TFoulAction.TFoulKind.Shooting);
        // Combo 3 index 3 is expected to save as player received 6.
        bot.comboBox(3).setSelection(3);
        a.setPlayerReceived(6);
        bot.button("OK").click();
        game = dbManager.loadGame("TG1");
        assertEquals(a, game.getActions().get(game.getActions().size() - 2));
    }

    @RunOrder(order=4)
    public void testRebound() throws Exception {
        bot.table().select(game.getActions().size() - 27 - 1);
        bot.table().pressShortcut(SWT.CONTROL, 'e');
        TReboundAction a = (TReboundAction)game.getActions().get(27);
        checkAction(a);
        // Team 1 is index 0; combo 1 index 12 is expected as player 15 and combo 2 index 0 as an
        // offensive rebound.
        a.setTeam(1);
        bot.comboBox(0).setSelection(0);
        a.setPlayer(15);
        bot.comboBox(1).setSelection(12);
        a.setType(TReboundAction.TReboundType.Offensive);
        bot.comboBox(2).setSelection(0);
        bot.button("OK").click();
        game = dbManager.loadGame("TG1");
        assertEquals(a, game.getActions().get(27));
    }

    @RunOrder(order=5)
    public void testBlock() throws Exception {
        bot.table().select(game.getActions().size() - 45 - 1);
        bot.table().pressShortcut(SWT.CONTROL, 'e');
        TAction a = (TAction)game.getActions().get(45);
        checkAction(a);
        Shell shell = bot.activeShell().widget;
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(0);
        // Calendar is lenient, so hour -1 rolls back to 23 on the previous day, and the resulting
        // 23:43 is refused.
        c.set(Calendar.HOUR_OF_DAY, -1);
        c.set(Calendar.MINUTE, 43);
        bot.dateTime(0).setDate(c.getTime());
        bot.button("OK").click();
        assertFalse(shell.isDisposed());
        c.set(Calendar.HOUR_OF_DAY, 1);
        c.set(Calendar.MINUTE, 56);
        bot.dateTime(0).setDate(c.getTime());
        // Expected stored time for the 1:56 entered above.
        a.setGameTime("00:08:04");
        bot.button("OK").click();
        game = dbManager.loadGame("TG1");
        assertEquals(a, game.getActions().get(45));
    }

    @RunOrder(order=6)
    public void testTurnover() throws Exception {
        bot.table().select(game.getActions().size() - 47 - 1);
        bot.table().pressShortcut(SWT.CONTROL, 'e');
        TTurnoverAction a = (TTurnoverAction)game.getActions().get(47);
        checkAction(a);
        // Combo 1 index 0 is expected as player 0 and combo 2 index 10 as turnover type Other.
        a.setPlayer(0);
        bot.comboBox(1).setSelection(0);
        a.setType(TTurnoverAction.TTurnoverType.Other);
        bot.comboBox(2).setSelection(10);
        bot.button("OK").click();
        game = dbManager.loadGame("TG1");
        assertEquals(a, game.getActions().get(47));
    }

    @RunOrder(order=7)
    public void testSteal() throws Exception {
        bot.table().select(game.getActions().size() - 48 - 1);
        bot.table().pressShortcut(SWT.CONTROL, 'e');
        TStealAction a = (TStealAction)game.getActions().get(48);
        checkAction(a);
        Shell shell = bot.activeShell().widget;
        // Player index 0 is refused for this steal, unlike the turnover above; index 2 saves as
        // player 5.
        bot.comboBox(1).setSelection(0);
        bot.button("OK").click();
        assertFalse(shell.isDisposed());
        bot.comboBox(1).setSelection(2);
        a.setPlayer(5);
        bot.button("OK").click();
        game = dbManager.loadGame("TG1");
        assertEquals(a, game.getActions().get(48));
    }

    @RunOrder(order=8)
    public void testTimeout() throws Exception {
        bot.table().select(game.getActions().size() - 16 - 1);
        bot.table().pressShortcut(SWT.CONTROL, 'e');
        TAction a = (TAction)game.getActions().get(16);
        // checkAction is not called here, and combo 0 index 0 is expected to save as team 0 rather
        // than the team 1 that checkAction's offset implies.
        a.setTeam(0);
        bot.comboBox(0).setSelection(0);
        bot.button("OK").click();
        game = dbManager.loadGame("TG1");
        assertEquals(a, game.getActions().get(16));
    }

    @RunOrder(order=9)
    public void testShot() throws Exception {
        // Row 2 is index size - 3.
        bot.table().select(2);
        bot.table().pressShortcut(SWT.CONTROL, 'e');
        TShotAction a = (TShotAction)game.getActions().get(game.getActions().size() - 3);
        checkAction(a);
        Shell shell = bot.activeShell().widget;
        bot.comboBox(1).setSelection(0);
        bot.button("OK").click();
        assertFalse(shell.isDisposed());
        bot.comboBox(1).setSelection(8);
        a.setPlayer(11);
        // Button 2 is clicked before each click on the court map, and text 1 then shows the points
        // for that spot: 3 at (300, 230) and 2 at (205, 220).
        bot.button(2).click();
        sendMouseClick("CourtMap", 300, 230, 1);
        assertEquals(bot.text(1).getText(), "3");
        bot.button(2).click();
        sendMouseClick("CourtMap", 205, 220, 1);
        assertEquals(bot.text(1).getText(), "2");
        // Expected stored coordinates after the second map click at (205, 220).
        a.setCoordX(754);
        a.setCoordY(809);
        // Selecting box 1 after box 2 leaves only box 1 checked, which the object mirrors as
        // second chance only.
        bot.checkBox(2).select();
        bot.checkBox(1).select();
        assertFalse(bot.checkBox(0).isChecked());
        assertTrue(bot.checkBox(1).isChecked());
        assertFalse(bot.checkBox(2).isChecked());
        a.setFastBreak(false);
        a.setSecondChance(true);
        a.setFromTurnover(false);
        a.setType(TShotAction.TShotType.TipIn);
        bot.comboBox(3).setSelection(3);
        bot.button("OK").click();
        game = dbManager.loadGame("TG1");
        assertEquals(a, game.getActions().get(game.getActions().size() - 3));
    }

    @RunOrder(order=10)
    public void testSubstitution() throws Exception {
        bot.table().select(8);
        bot.table().pressShortcut(SWT.CONTROL, 'e');
        TSubstitutionAction a = (TSubstitutionAction)game.getActions().get(game.getActions().size() - 9);
        checkAction(a);
        Shell shell = bot.activeShell().widget;
        // Equal selections in combos 1 and 2 (0 and 0, then 11 and 11) are refused; 11 and 10
        // save, expected as player in 13.
        bot.comboBox(1).setSelection(0);
        bot.comboBox(2).setSelection(0);
        bot.button("OK").click();
        assertFalse(shell.isDisposed());
        bot.comboBox(1).setSelection(11);
        bot.comboBox(2).setSelection(11);
        bot.button("OK").click();
        assertFalse(shell.isDisposed());
        bot.comboBox(1).setSelection(11);
        bot.comboBox(2).setSelection(10);
        bot.button("OK").click();
        a.setPlayerIn(13);
        game = dbManager.loadGame("TG1");
        assertEquals(a, game.getActions().get(game.getActions().size() - 9));
        // YES answers the closing prompt; closing here ends the window that setUp opened once for
        // all tests, so this test must be last.
        GenericWindow.SWT_TEST_RESULT = SWT.YES;
        bot.menu("Game").menu("Close window").click();
    }
}
