/*
 * Tests the start window's export/import round trip and the configuration dialog against stored
 * data. testExportImport needs game TG1 in the database, such as the game NewGameTest leaves
 * behind. It exports TG1 to test.log, deletes the selected first row through the GUI, imports the
 * file, writes the game back with dbManager, and checks that each copy equals the original.
 * testConfig enters known values through the dialog's three tabs, reloads them to confirm they
 * were saved, and then saves the defaults to undo the change.
 */
package de.dortaria.test.gui;

import de.dortaria.beans.TConfiguration;
import de.dortaria.beans.TGame;
import de.dortaria.gui.GenericWindow;
import de.dortaria.netcasting.XMLManager;
import de.dortaria.test.RunOrder;

import java.io.File;

public class StartWindowTest extends SWTTestCase {
	public StartWindowTest(final String name) {
		super(name);
	}
	
	@RunOrder(order = 1)
	public void testExportImport() throws Exception {
		final XMLManager manager = new XMLManager();
		bot.table().select(0);
		final int cnt = bot.table().rowCount();
		final TGame referenceGame = dbManager.loadGame("TG1");
		manager.exportGame(referenceGame, "test.log");
		// Same value that NewGameTest.testIsUnique sets before clicking Delete game.
		GenericWindow.SWT_TEST_RESULT = 64;
		bot.button("Delete game").click();
		assertEquals(cnt - 1, bot.table().rowCount());
		final TGame testGame = manager.importGame("test.log");
		assertEquals(referenceGame, testGame);
		// Writes the imported game and then its actions, restoring what the delete removed before
		// TG1 is reloaded and compared.
		dbManager.saveGame(testGame);
		dbManager.saveMultipleActions(testGame, testGame.getActions());
		assertEquals(referenceGame, dbManager.loadGame("TG1"));
		// Removes the export file; it stays on disk if an assertion above fails.
		new File("test.log").delete();
	}
	
	@RunOrder(order = 2)
	public void testConfig() throws Exception {
		// Captures the constructor's values before anything changes, so they can be restored at
		// the end.
		final TConfiguration defaultConfig = new TConfiguration();
		final TConfiguration referenceConfig = new TConfiguration();
		referenceConfig.setInt("quarters", 2);
		referenceConfig.setInt("quarter_length", 20);
		referenceConfig.setInt("overtime_length", 10);
		referenceConfig.setInt("fouls_per_player", 6);
		referenceConfig.setInt("min_players", 6);
		referenceConfig.setInt("max_players", 10);
		referenceConfig.setInt("min_shirt_number", 5);
		referenceConfig.setInt("max_shirt_number", 15);
		referenceConfig.setInt("fast_break", 10);
		referenceConfig.setStr("proxy_server", "<<'proxy server'>>");
		referenceConfig.setInt("proxy_port", 8080);
		referenceConfig.setStr("language", "DE");
		referenceConfig.setStr("report_header", "HEADER");
		referenceConfig.setStr("report_footer", "FOOTER");
		referenceConfig.setStr("backup_folder", "smb://server\\c$\\folder name");
		//1. Config
		bot.button("Configuration").click();
		//2. General tab
		bot.tabItem(0).activate();
		bot.text(0).setText(referenceConfig.getStr("report_header"));
		bot.text(1).setText(referenceConfig.getStr("report_footer"));
		bot.comboBox(0).setSelection(0);
		//3. Game tab
		bot.tabItem(1).activate();
		bot.text(0).setText(String.valueOf(referenceConfig.getInt("quarters")));
		bot.text(1).setText(String.valueOf(referenceConfig.getInt("quarter_length")));
		bot.text(2).setText(String.valueOf(referenceConfig.getInt("overtime_length")));
		bot.text(3).setText(String.valueOf(referenceConfig.getInt("fouls_per_player")));
		bot.text(4).setText(String.valueOf(referenceConfig.getInt("min_players")));
		bot.text(5).setText(String.valueOf(referenceConfig.getInt("max_players")));
		bot.text(6).setText(String.valueOf(referenceConfig.getInt("min_shirt_number")));
		bot.text(7).setText(String.valueOf(referenceConfig.getInt("max_shirt_number")));
		bot.text(8).setText(String.valueOf(referenceConfig.getInt("fast_break")));
		//4. Other tab
		bot.tabItem(2).activate();
		bot.text(0).setText(referenceConfig.getStr("proxy_server"));
		bot.text(1).setText(String.valueOf(referenceConfig.getInt("proxy_port")));
		bot.text(2).setText(referenceConfig.getStr("backup_folder"));
		//5. Apply changes
		bot.button("OK").click();
		//6. Check loaded configuration
		final TConfiguration testConfig = new TConfiguration();
		// A new TConfiguration loaded from storage must equal the reference, showing that OK saved
		// every value typed in.
		testConfig.load();
		assertEquals(referenceConfig, testConfig);
		//7. Revert changes
		defaultConfig.save();
		testConfig.load();
		assertEquals(defaultConfig, testConfig);
	}
}
