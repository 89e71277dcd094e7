/*
 * A login dialog that prefills server, user name and password from MRU settings, then runs
 * ConnectTask in the background when OK is pressed. The task pings, logs in, loads the game list
 * into onlineGames, stores the login data and closes the dialog, in that order. Any failing stage
 * shows a message and leaves the dialog open. setReadOnly must be called before OK, because the
 * task passes that flag to loadGameList. getOnlineGames returns null until the task reaches the
 * list stage.
 */
package de.dortaria.gui.windows;

import de.dortaria.beans.TConfiguration;
import de.dortaria.beans.TGame;
import de.dortaria.gui.LongRunningTask;
import de.dortaria.gui.LongTaskRunner;
import de.dortaria.gui.uidefinitions.ConnectWindowUI;
import de.dortaria.netcasting.ErrorHandler;
import de.dortaria.netcasting.OnlineManager;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.ResourceBundle;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Shell;

public class ConnectWindow extends ConnectWindowUI {
	OnlineManager onlineManager;
	TConfiguration conf = TConfiguration.getInstance();
	Map<String, TGame> onlineGames;
	
	private String server;
	private String username;
	private String password;
	private boolean rememberPassword;
	
	private boolean readOnly;

	public ConnectWindow(Shell parent, ResourceBundle resources, OnlineManager onlineManager) {
		super(parent, resources);
		this.onlineManager = onlineManager;
		onlineGames = null;
		readOnly = false;
	}

	public void loadData() throws Exception {
		// Load server
		String serverText;
		if ((serverText = conf.getMru("server")) == null) {
			// Default server used when none is remembered.
			serverText = "http://cms.example/liveclient/";
		}
		this.serverText.setText(serverText);
		// Load user name
		String userText;
		if ((userText = conf.getMru("username")) == null) {
			userText = "";
		}
		this.userText.setText(userText);
		// Load password
		String passwordText;
		if ((passwordText = conf.getMru("password")) == null) {
			passwordText = "";
		}
		this.passwordText.setText(passwordText);
		// Remember password
		rememberCheckbox.setSelection(true);
	}
	
	@Override
	protected void onOK() {
		server = serverText.getText().trim();
		username = userText.getText().trim();
		password = passwordText.getText().trim();
		rememberPassword = rememberCheckbox.getSelection();		
				
		// Run the task
		ConnectTask task = new ConnectTask();
		// start() returns at once; the task itself closes the window on success.
		new LongRunningTask(
				"ConnectThread", task, task, shell, 
				resources.getString("Connect.Connecting")).start();
	}
	
	/**
	 * @return The list of online games.
	 */
	public Map<String, TGame> getOnlineGames() {
		return onlineGames;
	}
	
	/**
	 * Specifies if the list of games is loaded read-only.
	 * @param readOnly
	 */
	public void setReadOnly(boolean readOnly) {
		// Read by ConnectTask when it loads the game list.
		this.readOnly = readOnly;
	}

	
	/**
	 * The connect thread.
	 */
	class ConnectTask extends LongTaskRunner {
		public void run() {	
			// Ping the server
			try {
				onlineManager.setServer(server);
				onlineManager.ping();
				// Each stage checks cancellation both after the call and in its catch, so a
				// cancelled connect returns quietly without an error box.
				if (taskCancelled) return;
			}
			catch (Exception e) {
				if (taskCancelled) return;
				messageBox(
						resources.getString("Error.InvalidServer") +
						e.getMessage(), SWT.ICON_ERROR);
				return;
			}
			
			// Login
			try {
				onlineManager.login(username, password);
				if (taskCancelled) return;
			}
			catch (Exception e) {
				if (taskCancelled) return;
				messageBox(
						resources.getString("Error.WrongLogin") + 
						e.getMessage(), SWT.ICON_ERROR);
				return;			
			}
			
			// Load the list of games
			try {
				// The LinkedHashMap keeps the order the server returns, keyed by game number; a
				// repeated number replaces the earlier entry.
				onlineGames = new LinkedHashMap<String, TGame>();
				if (taskCancelled) return;
				for (TGame game :
					onlineManager.loadGameList(readOnly)) {
					onlineGames.put(game.getGameNumber(), game);
				}
			}
			catch (Exception e) {
				if (taskCancelled) return;
				messageBox(
						resources.getString("Error.ListOfGames") +
						e.getMessage(), SWT.ICON_ERROR);
				return;					
			}
			
			// Store login data in the settings			
			conf.setMru("server", server);
			conf.setMru("username", username);
			if (rememberPassword) {
				conf.setMru("password", password);
			} else {
				// Unchecking stores an empty string, which replaces any password saved before.
				conf.setMru("password", "");
			}
			try {
				conf.save();
			}
			catch (Exception e) {
				// A failed save is only logged; the connection still counts as successful.
				new ErrorHandler(e, resources.getString("Error.MRUFail")).log();
			}
			
			// Dispose the window
			if (taskCancelled) return;
			// Set before the shell goes away, so the caller sees success. syncExec runs the
			// disposal on the display thread and waits for it.
			dialogResult = true;
			display.syncExec(new Runnable() {
				public void run() {
					shell.dispose();
				}
			});
		}
	}
}
