/*
 * Edits the TV broadcast settings of one game: the constructor loads them from the database, or
 * starts from empty settings, and loadData fills the dialog from stored values, remembered config
 * values or the game's own team and player names. The single tvSettings object is shared by every
 * handler: test connection and lookup write server and port into it, and onSave copies all fields
 * and table editors back into it before storing it. Rows and their name editors exist only after
 * loadData has run, and onSave reads them back through the keys set there.
 */
package de.dortaria.gui.windows;

import de.dortaria.beans.TGame;
import de.dortaria.beans.TPlayer;
import de.dortaria.beans.TTVSettings;
import de.dortaria.gui.ErrorHandlerUI;
import de.dortaria.gui.LongRunningTask;
import de.dortaria.gui.LongTaskRunner;
import de.dortaria.gui.uidefinitions.TVWindowUI;
import de.dortaria.netcasting.DBManager;
import de.dortaria.netcasting.FEException;
import de.dortaria.netcasting.OnlineManager;
import de.dortaria.netcasting.XMLManager;

import java.util.ResourceBundle;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.TableEditor;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Text;

/**
 * TV dialog.
 */
public class TVWindow extends TVWindowUI {
	
	/** Database manager instance */
	DBManager dbManager;

	/** XML manager instance */
	XMLManager xmlManager;
	
	/** Online manager instance */
	OnlineManager onlineManager;
	
	/** Game used */
	TGame game;
	
	/** TV settings in use */
	TTVSettings tvSettings;
	
	/**
	 * Creates a TV window
	 * @param parent the parent window
	 * @param bundle the localization data
	 * @param game the game to use
	 * @param dbManager the data manager to use
	 * @param xmlManager XML manager instance
	 * @param onlineManager the online manager to use
	 */
	public TVWindow(Shell parent, ResourceBundle bundle, TGame game,
			DBManager dbManager, XMLManager xmlManager, OnlineManager onlineManager) {
		super(parent, bundle);
		this.dbManager = dbManager;
		this.xmlManager = xmlManager;
		this.onlineManager = onlineManager;
		this.game = game;
		// A load failure is reported but not rethrown, so tvSettings stays null here and the check
		// below replaces it with empty settings; later code can therefore rely on a non-null
		// object.
		try {
			this.tvSettings = dbManager.loadTVSettings(game);
		} catch (Exception ex) {
			new ErrorHandlerUI(shell, ex, bundle.getString("Error.TV")).process();
		}
		if (tvSettings == null) {
			this.tvSettings = new TTVSettings();
		}
	}

	/**
	 * @see de.dortaria.gui.uidefinitions.TVWindowUI#loadData()
	 */
	@Override
	public void loadData() throws Exception {
		settingsCheckbox.setSelection(tvSettings.isActive());
		// In SWT, setSelection does not fire a selection event, so the change handler is called
		// directly to bring dependent controls in line with the stored flag.
		onSettingsChanged();
		addDataCheckbox.setSelection(tvSettings.isDownloadData());
		downloadDataButton.setEnabled(addDataCheckbox.getSelection());
		// Order of precedence: the stored server, then the remembered "tv_server" config value,
		// then an empty field.
		serverText.setText(
				(tvSettings.getServer() != null) ? tvSettings.getServer()
						: (conf.getMru("tv_server") != null) ? conf.getMru("tv_server")
								: ""
				);
		// A port of 0 or less counts as unset, so with no stored port and no remembered "tv_port"
		// the field shows 3001.
		portText.setText(
				(tvSettings.getPort() > 0) ? String.valueOf(tvSettings.getPort())
						: (conf.getMru("tv_port") != null) ? conf.getMru("tv_port")
								: String.valueOf(3001)
				);
		// A null team override falls back to the game's team name, while the group titles below
		// always show the real names.
		team1Text.setText((tvSettings.getTeam1name() != null) ? tvSettings.getTeam1name() : game.getTeam1().getName());
		team2Text.setText((tvSettings.getTeam2name() != null) ? tvSettings.getTeam2name() : game.getTeam2().getName());
		team1Group.setText(game.getTeam1().getName());
		team2Group.setText(game.getTeam2().getName());
		// Only players with a positive shirt number get a row, since the TV overrides in players1
		// are keyed by shirt number.
		for (TPlayer player : game.getTeam1().getPlayers()) {
			if (player.getShirtNumber() > 0) {
				TableItem item = new TableItem(team1Table, SWT.NONE);
				item.setText(player.getName() + " " + player.getSurname());
				item.setData("player", player);
				// A null result means no override is stored, so the player's own name and surname
				// prefill the editors.
				TTVSettings.TTVPlayer tvPlayer = tvSettings.getPlayers1().get(player.getShirtNumber());
				// Each row carries two editors, column 1 for the name and column 2 for the
				// surname, kept on the item as "nameEditor" and "surnameEditor" for onSave to
				// read.
				TableEditor editor = new TableEditor(team1Table);
				editor.grabHorizontal = true;
				Text txt = new Text(team1Table, SWT.NONE);
				if (tvPlayer != null) {
					txt.setText(tvPlayer.getName());
				} else {
					txt.setText(player.getName());
				}
				editor.setEditor(txt, item, 1);
				item.setData("nameEditor", editor);
				editor = new TableEditor(team1Table);
				editor.grabHorizontal = true;
				txt = new Text(team1Table, SWT.NONE);
				if (tvPlayer != null) {
					txt.setText(tvPlayer.getSurname());
				} else {
					txt.setText(player.getSurname());
				}
				editor.setEditor(txt, item, 2);
				item.setData("surnameEditor", editor);
			}
		}
		// Same as team 1, but using team2Table and players2.
		for (TPlayer player : game.getTeam2().getPlayers()) {
			if (player.getShirtNumber() > 0) {
				TableItem item = new TableItem(team2Table, SWT.NONE);
				item.setText(player.getName() + " " + player.getSurname());
				item.setData("player", player);
				TTVSettings.TTVPlayer tvPlayer = tvSettings.getPlayers2().get(player.getShirtNumber());
				TableEditor editor = new TableEditor(team2Table);
				editor.grabHorizontal = true;
				Text txt = new Text(team2Table, SWT.NONE);
				if (tvPlayer != null) {
					txt.setText(tvPlayer.getName());
				} else {
					txt.setText(player.getName());
				}
				editor.setEditor(txt, item, 1);
				item.setData("nameEditor", editor);
				editor = new TableEditor(team2Table);
				editor.grabHorizontal = true;
				txt = new Text(team2Table, SWT.NONE);
				if (tvPlayer != null) {
					txt.setText(tvPlayer.getSurname());
				} else {
					txt.setText(player.getSurname());
				}
				editor.setEditor(txt, item, 2);
				item.setData("surnameEditor", editor);
			}
		}
	}
	
	/**
	 * @see de.dortaria.gui.uidefinitions.TVWindowUI#onDownloadAddData()
	 */
	@Override
	protected void onDownloadAddData() {
		// The extra data is only fetched for games that are official and not in local status.
		if (game.getStatus() == TGame.TGameStatus.Local || !game.isOfficial()) {
			messageBox(resources.getString("TV.DownloadCondition"), SWT.ICON_WARNING);
			return;
		}
		LongTaskRunner task = new LongTaskRunner(game) {
			@Override
			public void run() {
				try {
					// On success a message is shown only when the task was not cancelled, so a
					// cancelled run ends silently.
					tvSettings.performAddDownload(game, onlineManager.getUsername(),
							onlineManager.getPassword(), xmlManager);
					if (!isTaskCancelled()) {
						messageBox(resources.getString("TV.DownloadSuccess"), SWT.ICON_INFORMATION);
					}
				} catch (Exception ex) {
					messageBox("Failed to download data packet: " + ex.getMessage(), SWT.ICON_ERROR);
					ex.printStackTrace();
				}
			}
		};
		// startAndWait returns once the task has ended, so callers such as onSave continue only
		// after the download.
		new LongRunningTask("DownloadAdd", task, task, shell, resources.getString("TV.DownloadProgress")).startAndWait();
	}
	
	/**
	 * @see de.dortaria.gui.uidefinitions.TVWindowUI#onTestConnection()
	 */
	@Override
	protected void onTestConnection() {
		if (this.validate()) {
			// The entered server and port are written into tvSettings before testing, so they stay
			// there even if the dialog is later left without saving.
			tvSettings.setServer(serverText.getText());
			tvSettings.setPort(Integer.parseInt(portText.getText()));
			if (tvSettings.testConnection(xmlManager)) {
				messageBox(resources.getString("TV.TestSuccess"), SWT.ICON_INFORMATION);
			} else {
				messageBox(resources.getString("TV.TestFailure"), SWT.ICON_ERROR);
			}
		}
	}
	
	/**
	 * @see de.dortaria.gui.uidefinitions.TVWindowUI#onLookup()
	 */
	@Override
	protected void onLookup() {
		LongTaskRunner task = new LongTaskRunner() {
			@Override
			public void run() {
				// The failure message is skipped when the user cancelled, because performLookup
				// then reports false as well.
				if (!tvSettings.performLookup(xmlManager) && !isTaskCancelled()) {
					messageBox(resources.getString("TV.LookupFailure"), SWT.ICON_ERROR);
				}
			}
		};
		new LongRunningTask("Lookup", task, task, shell, resources.getString("TV.LookupProgress")).startAndWait();
		// Fields are refreshed from tvSettings only when the lookup finished and found a server.
		if (!task.isTaskCancelled() && tvSettings.getServer() != null) {
			serverText.setText(tvSettings.getServer());
			portText.setText(String.valueOf(tvSettings.getPort()));
		}
	}
	
	/**
	 * @see de.dortaria.gui.uidefinitions.TVWindowUI#onSave()
	 */
	@Override
	protected void onSave() {
		boolean doDownload = false;
		if (this.validate()) {
			tvSettings.setActive(settingsCheckbox.getSelection());
			// The old download flag must be read before the line below overwrites it; a download
			// runs only when the option goes from off to on.
			if (!tvSettings.isDownloadData() && addDataCheckbox.getSelection()) {
				doDownload = true;
			}
			tvSettings.setDownloadData(addDataCheckbox.getSelection());
			// An empty server is stored as null, so the next loadData falls back to the remembered
			// value.
			tvSettings.setServer(!"".equals(serverText.getText()) ? serverText.getText() : null);
			try {
				// A port that cannot be parsed is stored as 0, which loadData treats as unset.
				tvSettings.setPort(Integer.parseInt(portText.getText()));
			} catch (Exception ex) {
				tvSettings.setPort(0);
			}
			tvSettings.setTeam1name(!"".equals(team1Text.getText()) ? team1Text.getText() : null);
			tvSettings.setTeam2name(!"".equals(team2Text.getText()) ? team2Text.getText() : null);
			// The map is rebuilt from the rows, so a row whose name and surname are both emptied
			// stores no override, and the player's own names show on the next load.
			tvSettings.getPlayers1().clear();
			for (int i = 0; i < team1Table.getItems().length; i++) {
				TableItem item = team1Table.getItems()[i];
				TPlayer player = (TPlayer) item.getData("player");
				String name = ((Text) ((TableEditor) item.getData("nameEditor")).getEditor()).getText();
				String surname = ((Text) ((TableEditor) item.getData("surnameEditor")).getEditor()).getText();
				if (!"".equals(name) || !"".equals(surname)) {
					// Entries are keyed by shirt number, so two rows with the same number leave
					// only the last one in the map.
					tvSettings.getPlayers1().put(player.getShirtNumber(), tvSettings.new TTVPlayer(player.getShirtNumber(), name, surname));
				}
			}
			tvSettings.getPlayers2().clear();
			for (int i = 0; i < team2Table.getItems().length; i++) {
				TableItem item = team2Table.getItems()[i];
				TPlayer player = (TPlayer) item.getData("player");
				String name = ((Text) ((TableEditor) item.getData("nameEditor")).getEditor()).getText();
				String surname = ((Text) ((TableEditor) item.getData("surnameEditor")).getEditor()).getText();
				if (!"".equals(name) || !"".equals(surname)) {
					tvSettings.getPlayers2().put(player.getShirtNumber(), tvSettings.new TTVPlayer(player.getShirtNumber(), name, surname));
				}
			}
			// An empty server is written to the MRU as an empty string. A failure saving the
			// configuration is ignored, and the settings are still saved to the database.
			conf.setMru("tv_server", (tvSettings.getServer() != null) ? tvSettings.getServer() : "");
			conf.setMru("tv_port", String.valueOf(tvSettings.getPort()));
			try {
				conf.save();
			} catch(Exception ex) {
				/* Do nothing */
			}
			try {
				// The download is started only after the database save succeeds and before the
				// shell is disposed, so its progress dialog still has an open parent.
				dbManager.saveTVSettings(game, tvSettings);
				if (doDownload) {
					this.onDownloadAddData();
				}
				dialogResult = true;
				shell.dispose();
			} catch (Exception ex) {
				new ErrorHandlerUI(shell, ex, resources.getString("Error.TVSave")).process();
			}
		}
	}
	
	/**
	 * Checks that user inputs are valid.
	 * @return <code>true</code> if everything is okay
	 */
	private boolean validate() {
		String message = null;
		// Server and port are checked only while the settings checkbox is on; a server made only
		// of blanks is rejected.
		if (settingsCheckbox.getSelection() && serverText.getText().trim().length() == 0) {
			message = resources.getString("TV.InvalidServer");
		} else if (settingsCheckbox.getSelection()) {
			try {
				// A non-positive port throws so that it shares the catch with parse errors: "0"
				// and "abc" both give the invalid port message.
				if (Integer.parseInt(portText.getText()) <= 0) {
					throw new FEException();
				}
			} catch (Exception ex) {
				message = resources.getString("TV.InvalidPort");
			}
		}
		if (message != null) {
			messageBox(message, SWT.ICON_ERROR);
			return false;
		}
		return true;
	}
	
	/**
	 * Gets the TV settings created by this form.
	 * @return the TV settings
	 */
	public TTVSettings getSettings() {
		// Returns the same object the handlers change, so it also holds the test or lookup values
		// when the dialog was closed without saving.
		return tvSettings;
	}
}
