/*
 * Checks deleting actions and editing roster and match data of the game "TG1", with
 * GenericWindow.SWT_TEST_RESULT choosing the answer to each confirmation prompt. Unlike the action
 * tests, setUp opens the game window before every test and each test closes it again. Results are
 * verified through the table's row count or by reloading the saved game.
 */
package de.dortaria.test.gui;

import de.dortaria.beans.TGame;
import de.dortaria.beans.TPlayer;
import de.dortaria.gui.GenericWindow;
import de.dortaria.test.RunOrder;

import org.eclipse.jface.bindings.keys.KeyStroke;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Shell;

public class EditGameTest extends SWTTestCase {
    static TGame game = null;

    public EditGameTest(String name) {
        super(name);
    }

    @Override
    protected void setUp() throws Exception {
        super.setUp();
        GenericWindow.SWT_TEST_RESULT = SWT.OK;
        bot.table().select(0);
        game = dbManager.loadGame("TG1");
        bot.button("Open game").click();
    }

    @RunOrder(order=1)
    public void testDelete() throws Exception {
        // Answers OK and NO must leave the row count unchanged, while YES removes three rows for
        // the one row selected.
        int rowCount = bot.table().rowCount();
        // cancel delete
        GenericWindow.SWT_TEST_RESULT = SWT.OK;
        bot.table().select(6);
        bot.table().pressShortcut(KeyStroke.getInstance(127));
        assertEquals(rowCount, bot.table().rowCount());
        // no to delete
        GenericWindow.SWT_TEST_RESULT = SWT.NO;
        bot.table().select(5);
        bot.table().pressShortcut(KeyStroke.getInstance(127));
        assertEquals(rowCount, bot.table().rowCount());
        // yes to delete
        GenericWindow.SWT_TEST_RESULT = SWT.YES;
        bot.table().select(5);
        bot.table().pressShortcut(KeyStroke.getInstance(127));
        assertEquals(rowCount - 3, bot.table().rowCount());
        bot.menu("Game").menu("Close window").click();
    }

    @RunOrder(order=2)
    public void testEditGame() throws Exception {
        Shell shell;
        bot.menu("Game").menu("Edit rosters and match information").click();
        // Text 8 holds the spectator count checked after saving.
        bot.text(8).setText("5200");
        bot.tabItem(1).activate();
        bot.table().select(10);
        GenericWindow.SWT_TEST_RESULT = SWT.OK;
        bot.button("Edit player").click();
        // Shirt 16 with position index 3 is refused for row 10, and Cancel then closes the dialog
        // without saving.
        bot.text(2).setText("16");
        shell = bot.activeShell().widget;
        bot.comboBox().setSelection(3);
        bot.button("OK").click();
        assertFalse(shell.isDisposed());
        bot.button("Cancel").click();
        assertTrue(shell.isDisposed());
        bot.table().select(4);
        bot.button("Edit player").click();
        shell = bot.activeShell().widget;
        // Shirt 4 is refused; with the shirt changed to 16 the player saves, and the comma height
        // 2,00 is read back later as 2.0.
        bot.text(2).setText("4");
        bot.text(3).setText("2,00");
        bot.button("OK").click();
        assertFalse(shell.isDisposed());
        bot.text(2).setText("16");
        bot.button("OK").click();
        assertTrue(shell.isDisposed());
        bot.table().select(10);
        bot.button("Edit player").click();
        shell = bot.activeShell().widget;
        // Changing only the position of row 10 is now accepted.
        bot.comboBox().setSelection(3);
        bot.button("OK").click();
        assertTrue(shell.isDisposed());
        bot.tabItem(2).activate();
        bot.table().select(0);
        int rowCount = bot.table().rowCount();
        // With OK as the answer the player stays; after switching to YES one row goes.
        bot.button("Delete player").click();
        assertEquals(rowCount, bot.table().rowCount());
        GenericWindow.SWT_TEST_RESULT = SWT.YES;
        bot.table().select(5);
        bot.button("Delete player").click();
        assertEquals(rowCount - 1, bot.table().rowCount());
        bot.button("Save & Close").click();
        TGame game = dbManager.loadGame("TG1");
        // Reads the saved game back to check the spectator count, both roster sizes and the edited
        // players' shirt, position and height.
        assertEquals(5200, game.getSpectators());
        assertEquals(12, game.getTeam1().getPlayers().size());
        assertEquals(11, game.getTeam2().getPlayers().size());
        assertEquals(14, ((TPlayer) game.getTeam1().getPlayers().get(9)).getShirtNumber());
        assertEquals("FC", ((TPlayer) game.getTeam1().getPlayers().get(9)).getPosition());
        assertEquals(16, ((TPlayer) game.getTeam1().getPlayers().get(11)).getShirtNumber());
        assertEquals(Double.valueOf(2.0), Double.valueOf(((TPlayer) game.getTeam1().getPlayers().get(11)).getHeight()));
        bot.menu("Game").menu("Close window").click();
    }
}
