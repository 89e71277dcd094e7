/*
 * Drives ConfigWindow by overriding loadData: the edits are handed to later, and onOK is first
 * called with a quarter length of 0, which is refused, and then with valid values. A fresh
 * TConfiguration then reads the saved file back. finally deletes the file and restores the shared
 * instance's values for the tests that follow.
 */
package de.dortaria.gui.windows;

import de.dortaria.beans.TConfiguration;
import de.dortaria.netcasting.Utils;

import java.io.File;
import java.util.Locale;

/**
 * Job 5: the configuration window saves to the configuration file, and the values are in force
 * at the next start.
 */
public class ConfigWindowTest extends SwtCase {

	public void testConfig() throws Exception {
		TConfiguration conf = TConfiguration.getInstance();
		try {
			boolean changed = new ConfigWindow(start.getShell(), start.getResources(), conf) {
				@Override
				public void loadData() throws Exception {
					super.loadData();
					later(() -> {
						quarterLengthText.setText("0");
						// Refused: the window stays open
						onOK();
						quarterLengthText.setText("12");
						foulsPerPlayerText.setText("6");
						maxShirtNumberText.setText("99");
						headerText.setText("/tmp/header.png");
						proxyServerText.setText("localhost");
						proxyPortText.setText("3128");
						// Index 0 gives the language DE, as checked below.
						languageCombo.select(0);
						onOK();
					});
				}
			}.open();
			assertTrue(changed);
			// The password is set and saved straight on the configuration, not through the window.
			conf.setMru("password", "geheim");
			conf.save();

			// A new instance rather than getInstance, so every value comes from the file.
			TConfiguration next = new TConfiguration();
			next.load();
			assertEquals(12, next.getInt("quarter_length"));
			assertEquals(6, next.getInt("fouls_per_player"));
			assertEquals(99, next.getInt("max_shirt_number"));
			assertEquals("/tmp/header.png", next.getStr("report_header"));
			assertEquals("localhost", next.getStr("proxy_server"));
			assertEquals(3128, next.getInt("proxy_port"));
			assertEquals("DE", next.getStr("language"));
			assertEquals("geheim", next.getMru("password"));

			// 4 x 12 minutes, 5-minute overtime: 60 s into the first overtime leaves 04:00
			assertEquals("04:00", Utils.formatTime(Utils.secsToDate(48 * 60 + 60), 5));
		} finally {
			// Resets the values the window changed to those the other tests expect.
			new File(Utils.getUserDir() + "festatssuite.conf").delete();
			conf.setInt("quarter_length", 10);
			conf.setInt("fouls_per_player", 5);
			conf.setInt("max_shirt_number", 50);
			conf.setStr("language", "EN");
			conf.setStr("report_header", "");
			conf.setStr("proxy_server", "");
			conf.setInt("proxy_port", 0);
		}
	}

	/** An unsupported default language falls back to English. */
	public void testLanguageFallback() {
		Locale old = Locale.getDefault();
		try {
			Locale.setDefault(Locale.FRENCH);
			// French is not among the offered languages, so the default becomes EN.
			assertEquals("EN", new TConfiguration().getStr("language"));
		} finally {
			Locale.setDefault(old);
		}
	}
}
