/*
 * Settings dialog that copies values from conf into text fields and a language combo, validates
 * them on OK, writes them back and saves. saveData reports whether any compared integer setting
 * changed, and that flag becomes the dialog result. Proxy, folder, report texts and language are
 * written without affecting it. validate must pass first, because saveData parses the fields with
 * no error handling of its own.
 */
package de.dortaria.gui.windows;

import de.dortaria.beans.TConfiguration;
import de.dortaria.gui.ErrorHandlerUI;
import de.dortaria.gui.uidefinitions.ConfigWindowUI;
import de.dortaria.netcasting.Constants;

import java.text.ParseException;
import java.util.ResourceBundle;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.DirectoryDialog;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

public class ConfigWindow extends ConfigWindowUI {

	TConfiguration config;

	public ConfigWindow(Shell parent, ResourceBundle resources, TConfiguration config) {
		super(parent, resources);
		this.config = config;
	}

	public void loadData() throws Exception {
		// Read configuration
		quartersText.setText(String.valueOf(conf.getInt("quarters")));
		quarterLengthText.setText(String.valueOf(conf.getInt("quarter_length")));
		overtimeLengthText.setText(String.valueOf(conf.getInt("overtime_length")));
		foulsPerPlayerText.setText(String.valueOf(conf.getInt("fouls_per_player")));
		minPlayersText.setText(String.valueOf(conf.getInt("min_players")));
		maxPlayersText.setText(String.valueOf(conf.getInt("max_players")));
		minShirtNumberText.setText(String.valueOf(conf.getInt("min_shirt_number")));
		maxShirtNumberText.setText(String.valueOf(conf.getInt("max_shirt_number")));
		fastBreakText.setText(String.valueOf(conf.getInt("fast_break")));
		proxyServerText.setText(conf.getStr("proxy_server"));
		proxyPortText.setText(String.valueOf(conf.getInt("proxy_port")));
		backupFolderText.setText(conf.getStr("backup_folder"));
		headerText.setText(conf.getStr("report_header"));
		footerText.setText(conf.getStr("report_footer"));
		videoAdjustmentText.setText(String.valueOf(conf.getInt("video_adjustment")));
		clockPortText.setText(String.valueOf(conf.getInt("clock_port")));

		// Fill language combo box		
		int selection = -1, i = 0;
		// The combo entries follow the key order of Constants.LANGUAGES, which saveData relies on
		// to map the selected index back to a key.
		for (String lang: Constants.LANGUAGES.keySet()) {
			languageCombo.add(Constants.LANGUAGES.get(lang));
			if (lang.equals(conf.getStr("language")))
				selection = i;
			i++;
		}
		// An unknown configured language falls back to the position of "EN"; if that key is absent
		// too, selection stays -1.
		if (selection==-1) {
			i=0;
			for (String lang: Constants.LANGUAGES.keySet()) {
				if (lang.equals("EN")) 
					selection = i;
				i++;
			}		
		}
		languageCombo.select(selection);
	}

	protected void onOK() {
		if (validate()) {
			try {
				// The result is true only when a compared integer setting changed, not merely
				// because OK was pressed.
				dialogResult = saveData();
				conf.save();
				shell.dispose();
			}
			catch (Exception e) {
				// Any exception from saveData or save, such as a non-numeric clock port, is
				// reported here and the dialog stays open.
				new ErrorHandlerUI(shell, e, e.getMessage()).process();
			}
		}
	}

	private boolean saveData() {
		// Only the integer settings compared below can set this flag.
		boolean settingsChanged = false;

		int quarters = Integer.parseInt(quartersText.getText());
		if (quarters != conf.getInt("quarters")) {
			conf.setInt("quarters", quarters);
			settingsChanged = true;
		}

		int quarterLength = Integer.parseInt(quarterLengthText.getText());
		if (quarterLength != conf.getInt("quarter_length")) {
			conf.setInt("quarter_length", quarterLength);
			settingsChanged = true;
		}

		int overtimeLength = Integer.parseInt(overtimeLengthText.getText());
		if (overtimeLength != conf.getInt("overtime_length")) {
			conf.setInt("overtime_length", overtimeLength);
			settingsChanged = true;
		}

		int foulsPerPlayer = Integer.parseInt(foulsPerPlayerText.getText());
		if (foulsPerPlayer != conf.getInt("fouls_per_player")) {
			conf.setInt("fouls_per_player", foulsPerPlayer);
			settingsChanged = true;
		}

		int minPlayers = Integer.parseInt(minPlayersText.getText());
		if (minPlayers != conf.getInt("min_players")) {
			conf.setInt("min_players", minPlayers);
			settingsChanged = true;
		}
		
		int maxPlayers = Integer.parseInt(maxPlayersText.getText());
		if (maxPlayers != conf.getInt("max_players")) {
			conf.setInt("max_players", maxPlayers);
			settingsChanged = true;
		}

		int minShirtNumber = Integer.parseInt(minShirtNumberText.getText());
		if (minShirtNumber != conf.getInt("min_shirt_number")) {
			conf.setInt("min_shirt_number", minShirtNumber);
			settingsChanged = true;
		}

		int maxShirtNumber = Integer.parseInt(maxShirtNumberText.getText());
		if (maxShirtNumber != conf.getInt("max_shirt_number")) {
			conf.setInt("max_shirt_number", maxShirtNumber);
			settingsChanged = true;
		}

		int fastBreak = Integer.parseInt(fastBreakText.getText());
		if (fastBreak != conf.getInt("fast_break")) {
			conf.setInt("fast_break", fastBreak);
			settingsChanged = true;
		}

		int videoAdjustment = Integer.parseInt(videoAdjustmentText.getText());
		if (videoAdjustment != conf.getInt("video_adjustment")) {
			conf.setInt("video_adjustment", videoAdjustment);
			settingsChanged = true;
		}
		
		int clockPort = Integer.parseInt(clockPortText.getText());
		if (clockPort != conf.getInt("clock_port")) {
			conf.setInt("clock_port", clockPort);
			settingsChanged = true;
		}

		// These values are written every time and never set settingsChanged.
		conf.setStr("proxy_server", proxyServerText.getText());
		conf.setInt("proxy_port", Integer.parseInt(proxyPortText.getText()));
		conf.setStr("backup_folder", backupFolderText.getText());
		conf.setStr("report_header", headerText.getText());
		conf.setStr("report_footer", footerText.getText());

		int selectedLanguageIndex = languageCombo.getSelectionIndex();
		// Maps the combo index to the key at the same position; e.g. the third entry picks the
		// third key.
		String language = (String)Constants.LANGUAGES.keySet().toArray()[selectedLanguageIndex];
		// The new language is stored anyway, but the user is told it takes effect only after a
		// restart.
		if (!conf.getStr("language").equals(language))
			messageBox(resources.getString("Conf.RestartNeeded"), SWT.ICON_INFORMATION);
		conf.setStr("language", language);

		return settingsChanged;
	}

	/**
	 * Accepts only integers 1..99; non-numeric text throws NumberFormatException from parseInt,
	 * and out-of-range values throw IllegalArgumentException.
	 */
	private void validateText(Text text) throws ParseException, IllegalArgumentException {
		int value = Integer.parseInt(text.getText());
		if (value<1 || value>99)
			throw new IllegalArgumentException();
	}

	private boolean validate() {
		try {
			validateText(quartersText);
			validateText(quarterLengthText);
			validateText(overtimeLengthText);
			validateText(foulsPerPlayerText);
			validateText(minPlayersText);
			validateText(maxPlayersText);
			validateText(minShirtNumberText);
			validateText(maxShirtNumberText);
			validateText(fastBreakText);
			validateText(videoAdjustmentText);
			// The proxy port only has to be an integer, with no range check.
			Integer.parseInt(proxyPortText.getText());
			return true;
		}
		catch (Exception e) {}
		// Any failure switches to tab 1 and shows one generic message that does not name the
		// field.
		tabFolder.setSelection(1);
		messageBox(resources.getString("Error.InvalidConf"), SWT.ICON_ERROR);
		return false;
	}

	protected void onChooseBackupFolder() {
		// Cancelling returns null and leaves the current folder text untouched.
		DirectoryDialog dialog = new DirectoryDialog(shell);
		dialog.setMessage(resources.getString("Conf.SelectBackup"));
		String folder = dialog.open();
		if (folder!=null) 
			backupFolderText.setText(folder);
	}

	/**
	 * Writes the chosen path into the Text passed in, and cancelling leaves it as is; the five
	 * extensions pair by position with the five Conf.Files names.
	 */
	protected void onChooseFile(Text text) {
		FileDialog dialog = new FileDialog(shell, SWT.OPEN);
		dialog.setText("Select image file");
		dialog.setFilterExtensions(new String [] {"*.jpg", "*.png", "*.gif", "*.bmp", "*"});
		dialog.setFilterNames(new String [] {
				resources.getString("Conf.Files1"), resources.getString("Conf.Files2"), resources.getString("Conf.Files3"), 
				resources.getString("Conf.Files4"), resources.getString("Conf.Files5")});
		String filename = dialog.open();
		if (filename!=null)
			text.setText(filename);
	}

}
