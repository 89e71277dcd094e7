package de.dortaria.gui.windows;

import de.dortaria.actions.TAction;
import de.dortaria.actions.TActionFactory;
import de.dortaria.actions.TActionFactory.TActionType;
import de.dortaria.actions.TAssistAction;
import de.dortaria.actions.TBlockAction;
import de.dortaria.actions.TClockAction;
import de.dortaria.actions.TDeleteAction;
import de.dortaria.actions.TEditAction;
import de.dortaria.actions.TFoulAction;
import de.dortaria.actions.TFoulAction.TFoulKind;
import de.dortaria.actions.TFoulAction.TFoulType;
import de.dortaria.actions.TFreeThrowAction;
import de.dortaria.actions.TFreeThrowAction.TFreeThrowMade;
import de.dortaria.actions.TNotificationAction;
import de.dortaria.actions.TQuarterAction;
import de.dortaria.actions.TQuarterAction.TQuarterType;
import de.dortaria.actions.TReboundAction;
import de.dortaria.actions.TReboundAction.TReboundType;
import de.dortaria.actions.TShotAction;
import de.dortaria.actions.TShotAction.TShotMade;
import de.dortaria.actions.TShotAction.TShotType;
import de.dortaria.actions.TStealAction;
import de.dortaria.actions.TSubstitutionAction;
import de.dortaria.actions.TTurnoverAction;
import de.dortaria.actions.TTurnoverAction.TTurnoverType;
import de.dortaria.beans.TConfiguration;
import de.dortaria.beans.TCourt;
import de.dortaria.beans.TGame;
import de.dortaria.beans.TGame.TGameStatus;
import de.dortaria.beans.TPlayer;
import de.dortaria.beans.TScore;
import de.dortaria.beans.TTVSettings;
import de.dortaria.beans.TTeam;
import de.dortaria.beans.TVideoData;
import de.dortaria.gui.ErrorHandlerUI;
import de.dortaria.gui.GenericWindow;
import de.dortaria.gui.LongRunningTask;
import de.dortaria.gui.LongTaskRunner;
import de.dortaria.gui.ReportLauncher;
import de.dortaria.gui.SWTUtils;
import de.dortaria.gui.actiondialogs.ActionDialog;
import de.dortaria.gui.actiondialogs.ActionDialogFactory;
import de.dortaria.gui.components.PlayerButtonPainter;
import de.dortaria.gui.parameters.FoulPanel;
import de.dortaria.gui.parameters.FreeThrowPanel;
import de.dortaria.gui.parameters.NumberOfThrowsPanel;
import de.dortaria.gui.parameters.ParameterPanel;
import de.dortaria.gui.parameters.ReboundPanel;
import de.dortaria.gui.parameters.ShotPanel;
import de.dortaria.gui.parameters.ShotTypePanel;
import de.dortaria.gui.parameters.TimeoutPanel;
import de.dortaria.gui.parameters.TurnoverPanel;
import de.dortaria.gui.uidefinitions.MainWindowUI;
import de.dortaria.netcasting.ClockQueue;
import de.dortaria.netcasting.ClockQueue.ClockListener;
import de.dortaria.netcasting.DBManager;
import de.dortaria.netcasting.ErrorHandler;
import de.dortaria.netcasting.OnlineManager;
import de.dortaria.netcasting.ParameterListener;
import de.dortaria.netcasting.PlayerListener;
import de.dortaria.netcasting.Queue;
import de.dortaria.netcasting.TVQueue;
import de.dortaria.netcasting.Utils;
import de.dortaria.netcasting.XMLManager;
import de.dortaria.reports.GenericReport.ReportType;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.ResourceBundle;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.events.PaintListener;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Shell;

/**
 * Main record window
 */
public class MainWindow extends MainWindowUI {

	/*********************************************************************
	 * Properties
	 *********************************************************************/

	DBManager dbManager; // Database manager
	XMLManager xmlManager; // XML files manager
	OnlineManager onlineManager; // Online servers manager
	TGame game; // Current game object
	Queue onlineQueue; // Queue for online uploads
	TVQueue tvQueue; // Queue for sending TV data
	ClockQueue clockQueue; // Receiving queue for external clock
	ReportLauncher reportLauncher; // Report launcher

	/**
	 * Toggled under synchronized(this) together with clockTimer.
	 */
	private boolean isClockRunning; // Game clock running?
	private ClockTimer clockTimer; // Clock timer

	private TAction currentAction; // Current action in process
	/**
	 * Not cleared by cleanUp. Only resumption clears it.
	 */
	private TFreeThrowAction suspendedFreeThrow; // Suspended FT on assist/subst/timeout
	private TPlayer currentPlayer; // Current player (if any)
	private ParameterPanel currentParameterPanel; // Current parameter panel
	private PlayerListener currentListener; // Current player select listener

	/*********************************************************************
	 * Methods
	 *********************************************************************/

	/**
	 * Constructor
	 * 
	 * @param parent
	 *            Parent window
	 * @param res
	 *            Resource messages
	 * @param dbManager
	 *            Database manager
	 * @param onlineManager
	 *            Online manager
	 * @param xmlManager
	 *            XML files manager
	 * @param game
	 *            Game object
	 */
	public MainWindow(Shell parent, ResourceBundle res, DBManager dbManager,
			OnlineManager onlineManager, XMLManager xmlManager, TGame game) {

		super(parent, res);
		this.dbManager = dbManager;
		this.xmlManager = xmlManager;
		this.onlineManager = onlineManager;
		this.game = game;
		this.isClockRunning = false;
		this.currentAction = null;
		this.reportLauncher = new ReportLauncher(this, dbManager, onlineManager);

		// Export timer
		display.timerExec(1000, new ExportTimer());

		// If game is online, observe status and start the upload queue
		if (game.getStatus() != TGameStatus.Local) {
			// onlineQueue exists only for games that are not Local, and is null otherwise.
			HistoryBoxListener listener = new HistoryBoxListener();
			onlineQueue = new Queue(game, onlineManager, listener);
			onlineQueue.start();
			display.timerExec(1500, new UpdateStatusTimer());
		}

		// TV connection
		try {
			// A TV failure is reported, but the window still opens without a TV queue.
			TTVSettings ttvsettings = dbManager.loadTVSettings(game);
			if (ttvsettings != null && ttvsettings.isActive()) {
				tvQueue = new TVQueue(game, xmlManager, ttvsettings.getServer(),
						ttvsettings.getPort());
				tvQueue.start();
			}
		} catch (Exception e) {
			new ErrorHandlerUI(shell, e,
					"Failed to load TV settings for this game").process();
		}
	}

	/**
	 * Get this window
	 * 
	 * @return GenericWindow object
	 */
	GenericWindow getWindow() {
		return this;
	}

	/**
	 * Load data into the user interface
	 **/
	public void loadData() {

		// Update main display
		updateUI();

		// Paint scores
		PaintListener pl = new PaintListener() {
			public void paintControl(PaintEvent e) {
				// One listener serves both labels and picks the team by the widget being painted.
				int pts = e.widget == teamScoreALabel ? game.getTeam1()
						.getTotalStatistics().get("PTS") : game.getTeam2()
						.getTotalStatistics().get("PTS");
				for (int i = 2; i >= 0; i--) {
					// Draws three digits, hundreds first. 87 gives 0, 8, 7 at x = 3, 35, 67. Only
					// the last three digits show, so 1234 is drawn as 234.
					int digit = (int) (pts / Math.pow(10, i)) % 10;
					Image img = loadImage("digit" + digit, digit + ".bmp");
					e.gc.drawImage(img, 3 + (2 - i) * 32, 3);
				}
			}
		};
		teamScoreALabel.addPaintListener(pl);
		teamScoreBLabel.addPaintListener(pl);

		// Team names and colors
		teamNameALabel.setText(game.getTeam1().getName());
		teamNameBLabel.setText(game.getTeam2().getName());
		RGB c = SWTUtils.stringToSwtColor(game.getTeam1().getColor());
		if (c != null) {
			this.leftColor = loadColor("left", c);
		}
		for (Button b : leftPlayerButtons) {
			// loadData runs again after match info is edited. The check keeps painters from piling
			// up on the same button.
			if (b.getListeners(SWT.Paint).length == 0) {
				b.addPaintListener(new PlayerButtonPainter(SWT.LEFT, leftColor,
						this));
			}
		}
		c = SWTUtils.stringToSwtColor(game.getTeam2().getColor());
		if (c != null) {
			this.rightColor = loadColor("right", c);
		}
		for (Button b : rightPlayerButtons) {
			if (b.getListeners(SWT.Paint).length == 0) {
				b.addPaintListener(new PlayerButtonPainter(SWT.RIGHT,
						rightColor, this));
			}
		}

		// Enable/disable menu items
		resetOnlineItem.setEnabled(this.game.getStatus() != TGameStatus.Local);

		// Refresh history box
		historyBox.clear();
		for (TAction a : game.getActions()) {
			historyBox.addAction(a, game);
		}
	}

	/**
	 * Window loop
	 * 
	 * @return True if used pressed OK, false otherwise.
	 */
	public boolean open() {

		// The queues are stopped whenever the window loop ends, including on exceptions.
		try {
			return super.open();
		} finally {
			if (onlineQueue != null) {
				onlineQueue.stopQueue();
			}
			if (tvQueue != null) {
				tvQueue.stopQueue();
			}
			if (clockQueue != null) {
				clockQueue.stopQueue();
			}
		}
	}

	/**
	 * Update main game display.
	 */
	private void updateUI() {

		// Scores
		teamScoreALabel.redraw();
		teamScoreBLabel.redraw();

		// Quarter and clock
		quarterLabel.setText(Utils.romanNumber(game.getCurrentQuarter()));
		clockText.setText(Utils.formatTime(game.getCurrentTime(),
				game.getCurrentQuarter()));
		connectClockText.setText(Utils.formatTime(game.getCurrentTime(),
				game.getCurrentQuarter()));

		// Team fouls
		teamFoulsALabel.setText(resources.getString("Main.TeamFouls")
				+ game.getTeam1().getTeamFouls());
		teamFoulsBLabel.setText(resources.getString("Main.TeamFouls")
				+ game.getTeam2().getTeamFouls());

		// Timeouts
		teamTimeoutsALabel.setText(resources.getString("Main.Timeouts")
				+ game.getTeam1().getTimeouts()
				+ "/"
				+ Utils.possibleTimeouts(game.getCurrentQuarter()));
		teamTimeoutsBLabel.setText(resources.getString("Main.Timeouts")
				+ game.getTeam2().getTimeouts()
				+ "/"
				+ Utils.possibleTimeouts(game.getCurrentQuarter()));

		// Show/hide certain UI items
		startGameGroupBox.setVisible(game.getCurrentQuarter() == 0);
		sogItem.setEnabled(startGameGroupBox.getVisible());
		quarterGroupBox.setVisible(game.getCurrentQuarter() > 0);
		// End game is offered only from the configured last quarter on, after that quarter has
		// ended and while the game is not yet over. The end quarter button is hidden while it
		// shows.
		endGameButton.setVisible(game.getCurrentQuarter() >= conf
				.getInt("quarters") && game.isQuarterEnded()
				&& !game.isGameEnded());
		eogItem.setEnabled(endGameButton.getVisible());
		// Next quarter needs an ended quarter at its end time. End quarter needs an unended
		// quarter at its end time.
		nextQuarterButton.setEnabled(game.isQuarterEnded()
				&& Utils.isQuarterEndTime(game.getCurrentTime(),
						game.getCurrentQuarter()));
		endQuarterButton.setEnabled(!game.isQuarterEnded()
				&& Utils.isQuarterEndTime(game.getCurrentTime(),
						game.getCurrentQuarter()));
		endQuarterButton.setVisible(!endGameButton.getVisible());

		// Upload statistics
		uploadStatsItem.setEnabled(game.getStatus() != TGameStatus.Local
				&& game.isOfficial()
				&& game.getCurrentQuarter() >= conf.getInt("quarters")
				&& game.isQuarterEnded());

		// Put left team players in their buttons
		int i = 0;
		for (TPlayer p : game.getTeam1().getPlayers()) {
			// Only the first five players marked IN get a button, and any further ones are not
			// shown.
			if (p.getStatistics().get("IN") == 1 && i < 5) {
				leftPlayerButtons[i].setData(p);
				leftPlayerButtons[i].setVisible(true);
				leftPlayerButtons[i].redraw();
				i++;
			}
		}
		for (int j = i; j < 5; j++) {
			leftPlayerButtons[j].setVisible(false);
		}
		// The bench button appears only when all five slots are filled.
		team1BenchButton.setVisible(i == 5);

		// Same for right team
		i = 0;
		for (TPlayer p : game.getTeam2().getPlayers()) {
			if (p.getStatistics().get("IN") == 1 && i < 5) {
				rightPlayerButtons[i].setData(p);
				rightPlayerButtons[i].setVisible(true);
				rightPlayerButtons[i].redraw();
				i++;
			}
		}
		for (int j = i; j < 5; j++) {
			rightPlayerButtons[j].setVisible(false);
		}
		team2BenchButton.setVisible(i == 5);

		// Turn clock buttons on/off
		clockGroupBox.setVisible(game.getCurrentQuarter() > 0
				&& clockQueue == null);
		connectClockGroup.setVisible(game.getCurrentQuarter() > 0
				&& clockQueue != null);
		// The manual clock is disabled once the quarter has ended at its end time, and whenever an
		// external clock is connected.
		clockButton.setEnabled((!game.isQuarterEnded() || !Utils
				.isQuarterEndTime(game.getCurrentTime(),
						game.getCurrentQuarter())) && clockQueue == null);
		if (clockQueue != null) {
			connectClockItem.setText(resources
					.getString("Main.DisconnectClock"));
			connectClockItem.setSelection(true);
		} else {
			connectClockItem.setText(resources.getString("Main.ConnectClock"));
			connectClockItem.setSelection(false);
		}

		// Reset focus
		resetFocus();
	}

	/**
	 * Process an action: add it to the game instance, refresh score and events,
	 * possibly upload it on the online server and refresh display
	 * 
	 * @param action
	 *            Action to be processed
	 */
	private void processAction(TAction action) {

		// A failure at any step skips the remaining steps and is reported without being rethrown,
		// so callers continue as if the action had been processed.
		try {
			// Add it to the local game instance
			game.addAction(action);

			// Save it to the database
			dbManager.saveAction(game, action);

			// Add it to TV queue
			if (tvQueue != null) {
				tvQueue.add(action);
			}

			// Add it to online queue
			if (onlineQueue != null
					&& game.getStatus() != TGameStatus.Local
					&& (action.getActionType() != TActionType.Clock || ((TClockAction) action)
							.isImportant())) {
				// The flag is reset before queueing so that the queue treats the action as
				// pending.
				action.setUploaded(false);
				onlineQueue.add(action);
			}

			// Add to history
			if (action.getActionType() != TActionType.Clock
					&& action.getActionType() != TActionType.Delete
					&& action.getActionType() != TActionType.Edit) {
				historyBox.addAction(action, game);
			}
		} catch (Exception e) {
			new ErrorHandlerUI(shell, e, String.format(
					resources.getString("Error.SaveAction"), action.toString()))
					.process();
		}
	}

	/**
	 * Clock timer stop-start event
	 */
	protected void onClockStartStop() {

		// Toggling is ignored while the button is disabled, for example when the quarter ended at
		// its end time or an external clock is connected.
		synchronized (this) {
			if (clockButton.isEnabled()) {
				if (isClockRunning) {
					stopClock();
				} else {
					startClock();
				}
			}
		}
	}

	/**
	 * Starts game clock
	 */
	protected void startClock() {

		// The clock cannot start at game time 0 unless both teams have five players on court.
		if (Utils.dateToSecs(game.getCurrentTime()) == 0
				&& (game.getTeam1().countPlayersInField() < 5 || game
						.getTeam2().countPlayersInField() < 5)) {
			messageBox(resources.getString("Main.NotEnoughPlayers"),
					SWT.ICON_WARNING);
			return;
		}

		synchronized (this) {
			isClockRunning = true;
			clockButton.setSelection(true);
			// A timer already scheduled still runs once. The flag makes it return without ticking,
			// so only one timer advances the clock.
			if (clockTimer != null) {
				clockTimer.timerStopped = true;
			}
			clockTimer = new ClockTimer();
			display.timerExec(1000, clockTimer);
			clockButton.setImage(loadImage("stop_clock", "stop_clock.gif"));
		}
	}

	/**
	 * Stops game clock
	 */
	protected void stopClock() {

		synchronized (this) {
			isClockRunning = false;
			clockButton.setSelection(false);
			if (clockTimer != null) {
				clockTimer.timerStopped = true;
				clockTimer = null;
			}
			clockButton.setImage(loadImage("start_clock", "start_clock.gif"));
		}
	}

	/**
	 * Adjust game clock
	 * 
	 * @param secs
	 *            Number of seconds
	 */
	protected void onClockAdjust(int secs) {

		if (clockGroupBox.isVisible()) {
			stopClock();
			int time = Utils.dateToSecs(game.getCurrentTime()) + secs;
			// The adjusted time must stay between the start of the current quarter and the start
			// of the next. Otherwise nothing changes, but the clock stays stopped.
			if (time >= Utils.getQuarterStartTime(game.getCurrentQuarter())
					&& time <= Utils.getQuarterStartTime(game
							.getCurrentQuarter() + 1)) {
				game.addCurrentTime(secs);
				TClockAction action = (TClockAction) TActionFactory
						.createAction(TActionType.Clock, game);
				action.setImportant(true);
				processAction(action);
				updateUI();
			}
			resetFocus();
		}
	}

	/**
	 * Edit game clock
	 */
	protected void onClockEdit() {

		stopClock();
		ClockWindow w = new ClockWindow(shell, resources, game.getCurrentTime(),
				game.getCurrentQuarter());
		if (w.open()) {
			game.setCurrentTime(w.getTime());
			TClockAction action = (TClockAction) TActionFactory.createAction(
					TActionType.Clock, game);
			action.setImportant(true);
			processAction(action);
			updateUI();
		}
		resetFocus();
	}

	/**
	 * Event for a quarter change
	 * 
	 * @param type
	 *            Quarter change action type
	 */
	protected void onQuarterChanged(TQuarterType type) {

		// Process the quarter change action
		TQuarterAction action = (TQuarterAction) TActionFactory.createAction(
				TActionType.Quarter, game);
		action.setType(type);
		if (type == TQuarterType.StartQuarter) {
			// The factory fills in the current quarter, and a start moves the action to the next
			// one.
			action.setQuarter(action.getQuarter() + 1);
		}
		processAction(action);
		updateUI();

		// Ask the user if he/she wants to upload stats if the game has ended
		if (type == TQuarterType.EndGame) {
			// At game end, online official games offer the statistics upload. All other games
			// offer to close the window.
			if (game.getStatus() != TGameStatus.Local && game.isOfficial()) {
				if (messageBox(resources.getString("Main.AskSendStats"), SWT.YES
						| SWT.NO | SWT.ICON_QUESTION) == SWT.YES) {
					onUploadStatistics();
				}
			} else {
				onCloseWindow();
			}
		}
	}

	/**
	 * Edit info about the game
	 */
	protected void onEditMatchInfo() {

		stopClock();
		try {
			// Reload the game object so that it represents the game as saved in
			// the database, then set the game status in the new object so that
			// it is equal to the current game object
			TGame g = dbManager.loadGame(game.getGameNumber());
			g.setStatus(game.getStatus());

			// Open the match info window
			if (new EditGameWindow(shell, resources, dbManager, onlineManager,
					xmlManager, g).open()) {
				// Apply changes to the game
				game = g;
				game.calculateStatistics();
				loadData();
				if (tvQueue != null) {
					tvQueue.setGame(game);
					tvQueue.add(new TNotificationAction(true, false));
				}
			}
		} catch (Exception e) {
			new ErrorHandlerUI(shell, e, resources.getString("Error.SaveGame"))
					.process();
		}
	}

	/**
	 * Edit configuration
	 */
	protected void onEditConfig() {

		// Stop the clock
		stopClock();

		try {
			// Open configuration window
			if (new ConfigWindow(shell, resources, TConfiguration.getInstance()).open()) {
				// Accepting the configuration closes this window.
				shell.dispose();
			}
		} catch (Exception e) {
			new ErrorHandlerUI(shell, e, resources.getString("Error.SaveConf"))
					.process();
		}
	}

	/*********************************************************************
	 * Common listeners
	 *********************************************************************/

	/**
	 * Event for player choice
	 * 
	 * @param p
	 *            The chosen player
	 */
	protected void onPlayerSelected(TPlayer p) {

		// Cancel any action waiting for parameters
		if (currentParameterPanel != null) {
			// A new player choice abandons any action still waiting on a parameter panel.
			cleanUp(true);
		}

		// Release other players
		for (Button b : leftPlayerButtons) {
			// Buttons are matched by identity on their data, so only the chosen player stays
			// selected.
			b.setSelection(b.getData() == p);
		}
		for (Button b : rightPlayerButtons) {
			b.setSelection(b.getData() == p);
		}

		// Current player
		this.currentPlayer = p;

		// Launch listener
		if (currentListener != null) {
			currentListener.onPlayerSelected(currentPlayer);
		} else { // No action in process: ask for one

			messageLabel.setText(resources.getString("Main.SelectAction"));
			cancelButton.setVisible(true);
		}

		// Reset focus
		resetFocus();
	}

	/**
	 * Event for canceling action
	 */
	protected void onCancelAction() {

		TAction a = null;

		// Keep an assist to a shot with an extra foul, so that the foul can
		// still follow
		if (this.currentAction != null
				&& this.currentAction.getActionType() == TActionType.Assist
				&& this.currentAction.getParentAction() != null
				&& ((TShotAction) this.currentAction.getParentAction())
						.isPlusone()) {
			a = this.currentAction;
		}

		// Clean up
		cleanUp(true);

		// Recover free throw of a cancelled assist or substitution
		if (suspendedFreeThrow != null) {
			currentAction = suspendedFreeThrow;
			suspendedFreeThrow = null;
			onFreeThrow(true);
		}

		// Continue with the follow-up of the kept assist
		if (a != null) {
			followUp(a);
		}
	}

	/*********************************************************************
	 * Utils
	 *********************************************************************/

	/**
	 * Ask for a player selection
	 * 
	 * @param team
	 *            Team to choose player from
	 * @param noSub
	 *            True to choose from field only
	 * @param title
	 *            Window title
	 * @return Player chosen
	 */
	private TPlayer askForPlayer(TTeam team, boolean noSub, String title) {

		ChoosePlayerWindow w = new ChoosePlayerWindow(shell, resources, team,
				noSub);
		w.getShell().setLocation(
				shell.toDisplay(middleMiddlePanel.getBounds().x,
						middleMiddlePanel.getBounds().y));
		w.getShell().setMinimumSize(middleMiddlePanel.getBounds().width, 100);
		w.getShell().setText(title);
		TPlayer p = null;
		if (w.open()) {
			p = w.getPlayer();
		}

		// Reset focus
		resetFocus();

		return p;
	}

	/**
	 * Clean and reset after processing an action, or cancelling the processing
	 * of an action
	 * 
	 * @param delete
	 *            True to clean the court as well
	 */
	private void cleanUp(boolean delete) {

		// Unselect and re-enable all players
		for (Button b : leftPlayerButtons) {
			b.setSelection(false);
			b.setEnabled(true);
			b.redraw();
		}
		for (Button b : rightPlayerButtons) {
			b.setSelection(false);
			b.setEnabled(true);
			b.redraw();
		}

		// Unselect all action buttons
		for (Button b : actionButtons) {
			b.setSelection(false);
		}

		// Clean parameter panel (if any)
		if (currentParameterPanel != null) {
			currentParameterPanel.dispose();
			currentParameterPanel = null;
		}

		// Other UI items and objects
		messageLabel.setText("");
		cancelButton.setVisible(false);
		// An unprocessed follow-up is detached from its parent on cleanup, so cancelled steps do
		// not stay attached as children of the recorded action.
		if (currentAction != null && !currentAction.isProcessed()
				&& currentAction.getParentAction() != null) {
			currentAction.getParentAction().getChildActions()
					.remove(currentAction);
		}
		currentAction = null;
		currentPlayer = null;
		currentListener = null;

		team1ActionButton.setVisible(false);
		team2ActionButton.setVisible(false);
		// onShot passes false so that the court click that started the shot is kept.
		if (delete) {
			court.clean();
		}

		// Reset focus
		resetFocus();
	}

	/**
	 * Check an action, if it is player-specific, to avoid nonsense situations
	 * 
	 * @param action
	 *            TAction being validated
	 * @return False if the action is not valid and should not be processed,
	 *         true otherwise.
	 */
	private boolean validate(TAction action) {

		String error = null;
		// Refuse self-assists and assist from/to an opponent
		switch (action.getActionType()) {
		case Assist:
			// An assist to one's own shot is refused when both player and team match the parent
			// shot.
			if (action.getParentAction() != null
					&& action.getParentAction().getPlayer() == action
							.getPlayer()
					&& action.getParentAction().getTeam() == action.getTeam()) {
				error = resources.getString("Main.SelfAssist");
				// Player and team are reset to 0 on rejection.
				action.setPlayer(0);
				action.setTeam(0);
			} else {
				// While a free throw is suspended, an assist must come from the shooter's team and
				// from a player other than the shooter.
				if (suspendedFreeThrow != null
						&& (suspendedFreeThrow.getTeam() != action.getTeam() || (suspendedFreeThrow
								.getTeam() == action.getTeam() && suspendedFreeThrow
								.getPlayer() == action.getPlayer()))) {
					error = resources.getString("Main.InvalidAssist");
					action.setPlayer(0);
					action.setTeam(0);
				}
			}
			break;
		// Refuse inexisting substitutions and players in the wrong place
		case Substitution:
			TSubstitutionAction sa = (TSubstitutionAction) action;
			TPlayer outgoing = game.findPlayer(sa.getTeam(), sa.getPlayer());
			TPlayer incoming = game.findPlayer(sa.getTeam(), sa.getPlayerIn());
			// The action is refused when neither exists, or when both exist and the incoming player
			// is already IN or the outgoing player is not IN. If only one of them exists, the action
			// passes.
			if (outgoing == null && incoming == null) {
				error = resources.getString("Main.InvalidSubst");
			} else if (incoming != null
					&& outgoing != null
					&& (incoming.getStatistics().get("IN") == 1 || outgoing
							.getStatistics().get("IN") == 0)) {
				error = resources.getString("Main.InvalidPlayer");
			}
			if (error != null) {
				sa.setPlayer(0);
				sa.setPlayerIn(0);
			}
			break;
		}

		// Error?
		if (error != null) {
			messageBox(resources.getString("Main.Error") + error,
					SWT.ICON_ERROR);
		}

		return error == null;
	}

	/**
	 * Suggests or performs the new actions for follow-up to a processed action.
	 * 
	 * @param action
	 *            Action just processed
	 */
	private void followUp(TAction action) {

		switch (action.getActionType()) {

		case Assist:
			// Assist to a made shot with an extra foul should be followed by
			// the foul
			if (action.getParentAction() != null
					&& action.getParentAction().getActionType() == TActionType.Shot) {
				TShotAction s = (TShotAction) action.getParentAction();
				if (s.getMade() == TShotMade.Made && s.isPlusone()) {
					TFoulAction f = (TFoulAction) TActionFactory.createAction(
							TActionType.Foul, game);
					// 3 - team gives the opposing side: team 1 becomes 2 and team 2 becomes 1.
					f.setTeam(3 - s.getTeam());
					f.setPlayerReceived(s.getPlayer());
					f.setKind(TFoulKind.Shooting);
					f.setShotsAwarded(1);
					currentAction = f;
					onFoul(TFoulType.Personal, true);
				}
			} else {
				// In case a free throw was suspended by an assist,
				// recover the free throw
				if (suspendedFreeThrow != null) {
					currentAction = suspendedFreeThrow;
					suspendedFreeThrow = null;
					onFreeThrow(true);
				}
			}
			break;

		case Substitution:
		case Timeout:
			// In case a free throw was suspended by a substitution or a
			// timeout, recover the free throw
			if (suspendedFreeThrow != null) {
				currentAction = suspendedFreeThrow;
				suspendedFreeThrow = null;
				onFreeThrow(true);
			}
			break;

		case Foul:
			// Substitute a player disqualified or at the foul limit
			TFoulAction foul = (TFoulAction) action;
			TPlayer p = game.findPlayer(action.getTeam(), action.getPlayer());
			// A forced substitution comes before the free throws. It runs only when the fouler is
			// still on court, the foul has no children yet and nothing else is pending, so once
			// the substitution finishes, the call to followUp(foul) from onSubstitution falls
			// through to the free-throw branch.
			if (p != null
					&& (p.getStatistics().get("PF") >= conf
							.getInt("fouls_per_player") || foul.getType() == TFoulType.Disqualifying)
					&& p.getStatistics().get("IN") == 1
					&& foul.getChildActions().size() == 0
					&& currentAction == null) {
				TSubstitutionAction sa = (TSubstitutionAction) TActionFactory
						.createAction(TActionType.Substitution, game);
				sa.setTeam(foul.getTeam());
				sa.setPlayer(foul.getPlayer());
				currentPlayer = game.findPlayer(sa.getTeam(), sa.getPlayer());
				sa.setParentAction(foul);
				currentAction = sa;
				onSubstitution(true, foul.getTeam());
			}
			// Otherwise, set up free throws
			else if (foul.getShotsAwarded() > 0) {
				TFreeThrowAction ft = (TFreeThrowAction) TActionFactory
						.createAction(TActionType.FreeThrow, game);
				// The shooter belongs to the fouled side: 3 - team maps 1 to 2 and 2 to 1. The
				// first throw is number 1, and throwsLeft is the number awarded minus one, so 3
				// awarded gives throwsLeft 2.
				ft.setTeam(3 - action.getTeam());
				ft.setThrowNumber(1);
				ft.setThrowsLeft(foul.getShotsAwarded() - 1);
				if (foul.getPlayerReceived() > 0) {
					ft.setPlayer(foul.getPlayerReceived());
					currentPlayer = game.findPlayer(ft.getTeam(),
							ft.getPlayer());
				} else {
					currentPlayer = null;
				}
				ft.analyze(game);
				ft.setParentAction(action);
				currentAction = ft;
				onFreeThrow(true);
			} else if (foul.getKind() == TFoulKind.Offensive) {
				TTurnoverAction t = (TTurnoverAction) TActionFactory
						.createAction(TActionType.Turnover, game);
				t.setTeam(foul.getTeam());
				t.setPlayer(foul.getPlayer());
				currentPlayer = game.findPlayer(t.getTeam(), t.getPlayer());
				t.setType(TTurnoverType.OffensiveFoul);
				t.setParentAction(foul);
				currentAction = t;
				onTurnover(TTurnoverType.OffensiveFoul, true);
			}
			break;

		case FreeThrow:
			// Handle multiple FTs and missed FTs
			TFreeThrowAction ft = (TFreeThrowAction) action;
			// throwsLeft is not counted down: it keeps the total minus one, and throwNumber rises.
			// With 2 awarded, after throw 1 the check is 1 <= 1, so throw 2 follows; after throw 2
			// it is 2 <= 1, so the sequence ends.
			if (ft.getThrowNumber() <= ft.getThrowsLeft()) {
				// Next FT
				currentPlayer = game.findPlayer(ft.getTeam(), ft.getPlayer());
				TFreeThrowAction next = (TFreeThrowAction) TActionFactory
						.createAction(TActionType.FreeThrow, game);
				next.setTeam(ft.getTeam());
				next.setPlayer(ft.getPlayer());
				next.setThrowsLeft(ft.getThrowsLeft());
				next.setThrowNumber(ft.getThrowNumber() + 1);
				// Every later throw is linked to the first throw's parent, usually the foul. A
				// first throw without a parent becomes the parent itself. followUp uses this
				// parent to decide whether a miss gets a rebound.
				next.setParentAction(action.getParentAction() != null ? action
						.getParentAction() : action);
				next.setFastBreak(ft.isFastBreak());
				next.setSecondChance(ft.isSecondChance());
				next.setFromTurnover(ft.isFromTurnover());
				currentAction = next;
				onFreeThrow(true);
			} else if (ft.getThrowNumber() > ft.getThrowsLeft()
					&& ft.getMade() == TFreeThrowMade.Missed) {
				// A missed last throw gets a rebound only after a personal foul, or when the
				// parent is absent or is itself a free throw. Free throws after any other action
				// get none. The clock starts before the rebound is asked for.
				if (ft.getParentAction() != null
						&& ft.getParentAction().getActionType() == TActionType.Foul) {
					// Rebound follows personal fouls only
					if (((TFoulAction) ft.getParentAction()).getType() == TFoulType.Personal) {
						TReboundAction rb = (TReboundAction) TActionFactory
								.createAction(TActionType.Rebound, game);
						rb.setParentAction(action);
						currentAction = rb;
						startClock();
						onRebound(true);
					}
				} else if (ft.getParentAction() != null
						&& ft.getParentAction().getActionType() != TActionType.FreeThrow) {
					// Free throws originated from other actions don't provide
					// rebounds
				} else {
					TReboundAction rb = (TReboundAction) TActionFactory
							.createAction(TActionType.Rebound, game);
					rb.setParentAction(action);
					currentAction = rb;
					startClock();
					onRebound(true);
				}
			}
			break;

		case Shot:
			// Rebound after a missed shot
			TShotAction sh = (TShotAction) action;
			if (sh.getMade() == TShotMade.Missed) {
				TReboundAction rb = (TReboundAction) TActionFactory
						.createAction(TActionType.Rebound, game);
				rb.setParentAction(action);
				// A missed put-back attempt is preset as an offensive rebound for the shooting
				// team.
				if (sh.isMissedPutback()) {
					rb.setTeam(sh.getTeam());
					rb.setType(TReboundType.Offensive);
				}
				currentAction = rb;
				onRebound(true);
			}

			// Assist after a made basket
			else if (sh.getMade() == TShotMade.Made
					&& sh.getType() != TShotType.TipIn
					&& sh.getType() != TShotType.PutBack) {
				TAssistAction a = (TAssistAction) TActionFactory.createAction(
						TActionType.Assist, game);
				a.setTeam(sh.getTeam());
				a.setParentAction(sh);
				currentAction = a;
				onAssist(true);
			}

			// A shooting foul after a tip-in or putback
			else if (sh.getMade() == TShotMade.Made
					&& (sh.getType() == TShotType.TipIn || sh.getType() == TShotType.PutBack)
					&& sh.isPlusone()) {
				// Foul
				TFoulAction f = (TFoulAction) TActionFactory.createAction(
						TActionType.Foul, game);
				f.setTeam(3 - sh.getTeam());
				f.setPlayerReceived(sh.getPlayer());
				f.setKind(TFoulKind.Shooting);
				f.setShotsAwarded(1);
				currentAction = f;
				onFoul(TFoulType.Personal, true);
			}

			// Block after a blocked shot
			else if (sh.getMade() == TShotMade.Blocked) {
				TBlockAction b = (TBlockAction) TActionFactory.createAction(
						TActionType.Block, game);
				b.setTeam(3 - sh.getTeam());
				b.setParentAction(sh);
				currentAction = b;
				onBlock(true);
			}
			break;

		case Rebound:
			// If the rebound's player is zero, it's a team rebound
			if (action.getPlayer() == 0) {
				stopClock();
			}
			// Missed put-back
			else if (action.getParentAction() != null
					&& action.getParentAction().getActionType() == TActionType.Shot
					&& ((TShotAction) action.getParentAction())
							.isMissedPutback()) {
				// Put-back shot
				TShotAction s = (TShotAction) TActionFactory.createAction(
						TActionType.Shot, game);
				s.setTeam(action.getTeam());
				s.setPlayer(action.getPlayer());
				currentPlayer = game.findPlayer(action.getTeam(),
						action.getPlayer());
				// A put-back uses fixed coordinates and 2 points, because the rebound carries no
				// court position.
				s.setCoordX(TCourt.CENTER_X);
				s.setCoordY(TCourt.CENTER_Y);
				s.setPoints(2);
				s.setType(TShotType.PutBack);
				s.setParentAction(action);
				currentAction = s;
				onShot(true);
			}

			break;

		case Turnover:
			// Steals follow turnovers due to bad pass or ball handling, unless
			// the turnover is itself a follow-up
			TTurnoverAction t = (TTurnoverAction) action;
			// A steal follows a turnover, and a turnover follows a steal, only when the first
			// action has no parent. Because each follow-up is given a parent, the pair never loops
			// back into itself.
			if (t.getParentAction() == null
					&& (t.getType() == TTurnoverType.BadPass || t.getType() == TTurnoverType.BallHandling)) {
				TStealAction s = (TStealAction) TActionFactory.createAction(
						TActionType.Steal, game);
				s.setTeam(3 - t.getTeam());
				s.setParentAction(t);
				currentAction = s;
				onSteal(true);
			}
			break;

		case Steal:
			// Turnover after a steal
			TStealAction s = (TStealAction) action;
			if (s.getParentAction() == null) {
				TTurnoverAction tu = (TTurnoverAction) TActionFactory
						.createAction(TActionType.Turnover, game);
				tu.setTeam(3 - s.getTeam());
				tu.setParentAction(s);
				currentAction = tu;
				onTurnover(null, true);
			}
			break;

		case Block:
			// Rebound (request) after a block
			TReboundAction b = (TReboundAction) TActionFactory.createAction(
					TActionType.Rebound, game);
			// The rebound after a block is linked to the blocked shot when there is one.
			b.setParentAction(action.getParentAction() == null ? action
					: action.getParentAction());
			currentAction = b;
			onRebound(true);
			break;
		}
	}

	/**
	 * Event for a team timeout
	 */
	protected void onTimeout() {

		// Clean up previous actions
		cleanUp(true);

		// Create the initial timeout action
		currentAction = TActionFactory.createAction(TActionType.Timeout, game);

		// Parameter listener: ask for the team calling the timeout
		ParameterListener secondStep = new ParameterListener() {

			public void execute() {
				// Add parameter panel
				currentParameterPanel = new TimeoutPanel(middleMiddlePanel,
						getWindow(), game, leftColor, rightColor);
				currentParameterPanel.initGUI();
				currentParameterPanel.addListener(this);

				// Show message
				messageLabel.setText(String.format("%s: %s",
						resources.getString("Timeout"),
						resources.getString("Main.SelectType")));

				// Show cancel button
				cancelButton.setVisible(true);

				// Refresh frame
				middleMiddlePanel.layout();
			}

			public void onSuccess(TAction action2) {
				currentAction.setTeam(action2.getTeam());
				processAction(currentAction);
				updateUI();
				cleanUp(true);

				// Check for recovering suspended free throws
				followUp(action2);
			}
		};

		// Stop clock
		stopClock();

		// Launch event
		secondStep.execute();

		// Reset focus
		resetFocus();
	}

	/**
	 * Event for an assist
	 * 
	 * @param keepAction
	 *            True to keep a previous action and continue from there
	 */
	protected void onAssist(boolean keepAction) {

		// Cancel any partial action in process
		if (currentAction != null
				&& currentAction.getActionType() == TActionType.FreeThrow) {
			suspendedFreeThrow = (TFreeThrowAction) currentAction;
		}
		if (currentAction != null && !keepAction) {
			cleanUp(true);
		}

		// Set assist button
		assistButton.setSelection(true);

		// Create the initial assist action
		if (currentAction == null) {
			currentAction = TActionFactory.createAction(TActionType.Assist,
					game);
		}
		TAssistAction action = (TAssistAction) currentAction;

		// Listener
		currentListener = new PlayerListener() {

			public void execute() {
				if (currentPlayer != null) {
					onPlayerSelected(currentPlayer);
				} else { // Player to be chosen
					messageLabel.setText(String.format("%s: %s",
							resources.getString("Assist"),
							resources.getString("Main.SelectPlayer")));
					cancelButton.setVisible(true);
					if (action.getTeam() > 0) {
						// The opposing side is disabled. Left buttons hold team 1 and right
						// buttons hold team 2.
						for (Button b : currentAction.getTeam() == 1 ? rightPlayerButtons
								: leftPlayerButtons) {
							b.setEnabled(false);
							b.redraw();
						}
					}
				}
			}

			public void onPlayerSelected(TPlayer p) {
				action.setPlayer(p.getShirtNumber());
				action.setTeam(p.getTeam());
				if (validate(action)) {
					processAction(action);
					cleanUp(true);

					// Verify follow-up (previous step)
					followUp(action);
				}
			}
		};

		// Launch the action
		currentListener.execute();
		resetFocus();
	}

	/**
	 * Event for a rebound
	 * 
	 * @param keepAction
	 *            True to continue from a previous action
	 */
	protected void onRebound(boolean keepAction) {

		// Cancel any partial action in process
		if (currentAction != null && !keepAction) {
			cleanUp(true);
		}

		// Set rebound button
		reboundButton.setSelection(true);

		// Create the initial rebound action
		if (currentAction == null) {
			currentAction = TActionFactory.createAction(TActionType.Rebound,
					game);
		}
		TReboundAction action = (TReboundAction) currentAction;

		// Third step listener (type selection)
		ParameterListener thirdStep = new ParameterListener() {

			public void execute() {
				// A type already set, by a missed put-back or by the block and parent rules, skips
				// the type panel.
				if ((((TReboundAction) currentAction).getType()) == null) {
					// Add parameter panel
					currentParameterPanel = new ReboundPanel(middleMiddlePanel,
							getWindow(), game);
					currentParameterPanel.initGUI();

					// Show message
					messageLabel.setText(String.format("%s: %s",
							resources.getString("Rebound"),
							resources.getString("Main.SelectType")));

					middleMiddlePanel.layout();

					// Set listener
					currentParameterPanel.addListener(this);
				} else {
					onSuccess(currentAction);
				}
			}

			public void onSuccess(TAction action2) {
				action.setType(((TReboundAction) action2).getType());

				processAction(action);
				cleanUp(true);

				// Verify follow-up (previous step)
				followUp(action);
			}
		};

		// Listener
		currentListener = new PlayerListener() {

			public void execute() {
				if (currentPlayer != null) {
					onPlayerSelected(currentPlayer);
				} else { // Team or player to be chosen
					if (action.getTeam() > 0) {
						messageLabel.setText(String.format("%s: %s",
								resources.getString("PutBack"),
								resources.getString("Main.SelectPlayer")));
						for (Button b : action.getTeam() == 1 ? rightPlayerButtons
								: leftPlayerButtons) {
							b.setEnabled(false);
							b.redraw();
						}
					} else {
						messageLabel.setText(String.format("%s: %s",
								resources.getString("Rebound"),
								resources.getString("Main.SelectPlayer")));
						team1ActionButton.setVisible(true);
						team2ActionButton.setVisible(true);
					}
					cancelButton.setVisible(true);
				}
			}

			public void onPlayerSelected(TPlayer p) {
				action.setPlayer(p.getShirtNumber());
				action.setTeam(p.getTeam());

				// Defensive or offensive?
				if (action.getParentAction() != null) {
					// A block's team is the defending side, so the same team means defensive. For
					// a shot or free-throw parent, the same team means offensive.
					if (action.getParentAction().getActionType() == TActionType.Block) {
						action.setType(action.getParentAction().getTeam() == action
								.getTeam() ? TReboundType.Defensive
								: TReboundType.Offensive);
					} else {
						action.setType(action.getParentAction().getTeam() == action
								.getTeam() ? TReboundType.Offensive
								: TReboundType.Defensive);
					}
				}
				thirdStep.execute();
			}
		};

		// Launch the action
		currentListener.execute();
		resetFocus();
	}

	/**
	 * Foul event
	 * 
	 * @param type
	 *            Type of foul
	 * @param keepAction
	 *            True to continue from a previous action
	 */
	protected void onFoul(TFoulType type, boolean keepAction) {

		// Cancel any partial action in process
		if (currentAction != null && !keepAction) {
			cleanUp(true);
		}

		// Set foul button
		foulButton.setSelection(true);

		// Create the initial foul action
		if (currentAction == null) {
			currentAction = TActionFactory
					.createAction(TActionType.Foul, game);
		}
		TFoulAction action = (TFoulAction) currentAction;
		action.setType(type);

		// Fourth step listener (number of throws)
		ParameterListener fourthStep = new ParameterListener() {

			public void execute() {
				// Add parameter panel
				if (currentParameterPanel != null) {
					currentParameterPanel.dispose();
				}
				currentParameterPanel = new NumberOfThrowsPanel(
						middleMiddlePanel, getWindow(), game);
				currentParameterPanel.initGUI();

				// Show message
				messageLabel.setText(String.format("%s: %s",
						resources.getString("Foul"),
						resources.getString("Main.HowManyFT")));

				// Refresh frame
				middleMiddlePanel.layout();

				// Set listener
				currentParameterPanel.addListener(this);
			}

			public void onSuccess(TAction action2) {

				action.setShotsAwarded(((TFoulAction) action2)
						.getShotsAwarded());

				processAction(action);
				cleanUp(true);

				// Update display
				updateUI();

				// Verify follow-up (previous step)
				followUp(action);
			}
		};

		// Third step listener (foul kind)
		ParameterListener thirdStep = new ParameterListener() {

			public void execute() {
				// Add parameter panel
				currentParameterPanel = new FoulPanel(middleMiddlePanel,
						getWindow(), game);
				currentParameterPanel.initGUI();

				// Show message
				messageLabel.setText(String.format("%s: %s",
						resources.getString("Foul"),
						resources.getString("Main.SelectType")));

				// Refresh frame
				middleMiddlePanel.layout();

				// Set listener
				currentParameterPanel.addListener(this);
			}

			public void onSuccess(TAction action2) {
				action.setKind(((TFoulAction) action2).getKind());

				// Throws preset by a plus-one follow-up skip the count panel. Only shooting fouls
				// ask for a count, and all other kinds record zero throws.
				if (action.getShotsAwarded() > 0) { // Shots already set
					fourthStep.onSuccess(action);
				} else if (action.getKind() == TFoulKind.Shooting) {
					fourthStep.execute();
				} else { // No free throws
					action.setShotsAwarded(0);
					fourthStep.onSuccess(action);
				}
			}
		};

		// Second step listener (drawn foul)
		PlayerListener secondStep = new PlayerListener() {

			public void execute() {
				TTeam t = currentPlayer.getTeam() == 1 ? game.getTeam2() : game
						.getTeam1();
				onPlayerSelected(askForPlayer(t, true,
						resources.getString("Main.DrawnFoul")));
			}

			public void onPlayerSelected(TPlayer p) {

				// Set player
				if (p != null) {
					action.setPlayerReceived(p.getShirtNumber());
				}

				// The kind may already be set by a plus-one follow-up. Personal fouls ask for the
				// kind. Every other type is treated as a shooting kind and goes straight to the
				// number of throws.
				if (action.getKind() != null) {
					thirdStep.onSuccess(action);
				} else if (action.getType() == TFoulType.Personal) {
					thirdStep.execute();
				} else {
					action.setKind(TFoulKind.Shooting);
					thirdStep.onSuccess(action);
				}
			}
		};

		// Listener
		currentListener = new PlayerListener() {

			public void execute() {
				if (currentPlayer != null) {
					onPlayerSelected(currentPlayer);
				} else { // Player to be chosen
					if (action.getTeam() > 0) {
						for (Button b : action.getTeam() == 1 ? rightPlayerButtons
								: leftPlayerButtons) {
							b.setEnabled(false);
							b.redraw();
						}
					}
					messageLabel.setText(String.format("%s: %s",
							resources.getString("Foul"),
							resources.getString("Main.SelectPlayer")));
					cancelButton.setVisible(true);
					if (action.getType() == TFoulType.Technical
							|| action.getType() == TFoulType.Disqualifying) {
						team1ActionButton.setVisible(true);
						team2ActionButton.setVisible(true);
					}
				}
			}

			public void onPlayerSelected(TPlayer p) {
				// Cleared so that later player clicks are no longer routed into this foul.
				currentListener = null;

				action.setPlayer(p.getShirtNumber());
				action.setTeam(p.getTeam());
				// The fouled player is asked for only when the foul is not technical, a real
				// player committed it (shirt number above 0) and no receiver is set yet.
				if (action.getType() != TFoulType.Technical
						&& p.getShirtNumber() > 0
						&& action.getPlayerReceived() == 0) {
					secondStep.execute();
				} else {
					secondStep.onPlayerSelected(null);
				}
			}
		};

		// Stop clock
		stopClock();

		// Launch the action
		currentListener.execute();
		resetFocus();
	}

	/**
	 * Free throw event
	 * 
	 * @param keepAction
	 *            True to continue from a previous action
	 */
	protected void onFreeThrow(boolean keepAction) {

		// Cancel any partial action in process
		if (currentAction != null && !keepAction) {
			cleanUp(true);
		}

		// Set free throw button
		freeThrowButton.setSelection(true);

		// Create the initial free throw action
		if (currentAction == null) {
			currentAction = TActionFactory.createAction(TActionType.FreeThrow,
					game);
		}
		final TFreeThrowAction action = (TFreeThrowAction) currentAction;

		// Third step listener (throw outcome)
		ParameterListener thirdStep = new ParameterListener() {

			public void execute() {
				// Add parameter panel
				if (currentParameterPanel != null) {
					currentParameterPanel.dispose();
				}
				currentParameterPanel = new FreeThrowPanel(middleMiddlePanel,
						getWindow(), game, action.isFastBreak(),
						action.isSecondChance(), action.isFromTurnover());
				currentParameterPanel.initGUI();

				// Show message
				messageLabel.setText(String.format("%s %d of %d",
						resources.getString("FreeThrow"),
						action.getThrowNumber(), action.getThrowsLeft() + 1));

				// Show cancel button
				cancelButton.setVisible(true);

				// Refresh frame
				middleMiddlePanel.layout();

				// Set listener
				currentParameterPanel.addListener(this);
			}

			public void onSuccess(TAction action2) {

				// Special cases (assist, substitution, timeout)
				if (action2.getActionType() == TActionType.Assist) {
					// Suspend current action and call assist event
					suspendedFreeThrow = (TFreeThrowAction) currentAction;
					currentAction = action2;
					onAssist(false);
				} else if (action2.getActionType() == TActionType.Substitution) {
					// Suspend current action and call substitute event
					suspendedFreeThrow = (TFreeThrowAction) currentAction;
					// The shooter may have been substituted out here. The user is only warned, and
					// the throw is still resumed by followUp(action2) through its Substitution
					// case.
					onSubstituteMultiple();
					TPlayer p = game.findPlayer(suspendedFreeThrow.getTeam(),
							suspendedFreeThrow.getPlayer());
					if (p != null && p.getStatistics().get("IN") == 0) {
						messageBox(resources.getString("Main.ShooterOut"),
								SWT.ICON_WARNING);
					}
					followUp(action2);
				} else if (action2.getActionType() == TActionType.Timeout) {
					// Suspend current action and call timeout event
					suspendedFreeThrow = (TFreeThrowAction) currentAction;
					currentAction = action2;
					onTimeout();
				}

				else {
					// Regular case
					action.setMade(((TFreeThrowAction) action2).getMade());
					action.setFastBreak(((TFreeThrowAction) action2)
							.isFastBreak());
					action.setSecondChance(((TFreeThrowAction) action2)
							.isSecondChance());
					action.setFromTurnover(((TFreeThrowAction) action2)
							.isFromTurnover());

					processAction(action);
					cleanUp(true);

					// Update display
					updateUI();

					// Verify follow-up (previous step)
					followUp(action);
				}
			}
		};

		// Second step listener (number of throws)
		ParameterListener secondStep = new ParameterListener() {

			public void execute() {
				// Add parameter panel
				currentParameterPanel = new NumberOfThrowsPanel(
						middleMiddlePanel, getWindow(), game);
				currentParameterPanel.initGUI();

				// Show message
				messageLabel.setText(String.format("%s: %s",
						resources.getString("FreeThrow"),
						resources.getString("Main.HowManyFT")));

				// Show cancel button
				cancelButton.setVisible(true);

				// Refresh frame
				middleMiddlePanel.layout();

				// Set listener
				currentParameterPanel.addListener(this);
			}

			public void onSuccess(TAction action2) {

				// Free throws left
				action.setThrowsLeft(((TFoulAction) action2)
						.getShotsAwarded() - 1);
				action.setThrowNumber(1);

				// Zero throws awarded gives -1 here, and the free throw is abandoned.
				if (action.getThrowsLeft() >= 0) {
					thirdStep.execute();
				} else { // Not valid
					cleanUp(true);
				}
			}
		};

		// Listener
		currentListener = new PlayerListener() {

			public void execute() {
				if (currentPlayer != null) {
					onPlayerSelected(currentPlayer);
				} else { // Player to be chosen
					messageLabel.setText(String.format("%s: %s",
							resources.getString("FreeThrow"),
							resources.getString("Main.SelectPlayer")));
					cancelButton.setVisible(true);
					if (action.getTeam() > 0) {
						for (Button b : action.getTeam() == 1 ? rightPlayerButtons
								: leftPlayerButtons) {
							b.setEnabled(false);
							b.redraw();
						}
					}
				}
			}

			public void onPlayerSelected(TPlayer p) {
				action.setPlayer(p.getShirtNumber());
				action.setTeam(p.getTeam());

				// A preset throwsLeft above zero means the count is already known, so the count
				// panel is skipped. Otherwise the number of throws is asked for.
				if (action.getThrowsLeft() > 0) {
					thirdStep.execute();
				} else {
					secondStep.execute();
				}
			}
		};

		// Launch the action
		if (action.getPlayer() > 0) {
			thirdStep.execute();
		} else {
			currentListener.execute();
		}
		resetFocus();
	}

	/**
	 * Event for a turnover
	 * 
	 * @param type
	 *            Turnover type if known at this point
	 * @param keepAction
	 *            True to continue from a previous action
	 */
	protected void onTurnover(TTurnoverType type, boolean keepAction) {

		// Cancel any partial action in process
		if (currentAction != null && !keepAction) {
			cleanUp(true);
		}

		// Set turnover button
		if (type == TTurnoverType.BadPass) {
			turnover1Button.setSelection(true);
		} else if (type == TTurnoverType.BallHandling) {
			turnover2Button.setSelection(true);
		}

		// Create the initial turnover action
		if (currentAction == null) {
			currentAction = TActionFactory.createAction(TActionType.Turnover,
					game);
		}
		final TTurnoverAction action = (TTurnoverAction) currentAction;
		action.setType(type);

		// Second step listener (turnover type)
		ParameterListener secondStep = new ParameterListener() {

			public void execute() {

				if (action.getType() == null) {
					// Add parameter panel
					currentParameterPanel = new TurnoverPanel(middleMiddlePanel,
							getWindow(), game);
					currentParameterPanel.initGUI();

					// Show message
					messageLabel.setText(String.format("%s: %s",
							resources.getString("Turnover"),
							resources.getString("Main.SelectType")));

					// Refresh frame
					middleMiddlePanel.layout();
					// Set listener
					currentParameterPanel.addListener(this);
				} else {
					onSuccess(action);
				}
			}

			public void onSuccess(TAction action2) {

				action.setType(((TTurnoverAction) action2).getType());

				processAction(action);
				cleanUp(true);

				// Verify follow-up (previous step)
				followUp(action);
			}
		};

		// Listener
		currentListener = new PlayerListener() {

			public void execute() {
				if (currentPlayer != null) {
					onPlayerSelected(currentPlayer);
				} else { // Player to be chosen
					messageLabel.setText(String.format("%s: %s",
							resources.getString("Turnover"),
							resources.getString("Main.SelectPlayer")));
					cancelButton.setVisible(true);
					if (action.getType() == TTurnoverType.Secs8
							|| action.getType() == TTurnoverType.Secs24
							|| action.getType() == TTurnoverType.Other) {
						team1ActionButton.setVisible(true);
						team2ActionButton.setVisible(true);
					} else if (action.getTeam() > 0) {
						for (Button b : action.getTeam() == 1 ? rightPlayerButtons
								: leftPlayerButtons) {
							b.setEnabled(false);
							b.redraw();
						}
					}
				}
			}

			public void onPlayerSelected(TPlayer p) {

				action.setTeam(p.getTeam());

				// 8- and 24-second violations are team turnovers with player 0.
				if (action.getType() == TTurnoverType.Secs8
						|| action.getType() == TTurnoverType.Secs24) {
					action.setPlayer(0);
				} else {
					action.setPlayer(p.getShirtNumber());
				}

				secondStep.execute();
			}
		};

		// Stop clock
		if (type != null && type != TTurnoverType.BadPass
				&& type != TTurnoverType.BallHandling
				&& type != TTurnoverType.Other) {
			stopClock();
		}

		// Launch the action
		currentListener.execute();
		resetFocus();
	}

	/**
	 * Event for a steal
	 * 
	 * @param keepAction
	 *            True to continue from a previous action
	 */
	protected void onSteal(boolean keepAction) {

		// Cancel any partial action in process
		if (currentAction != null && !keepAction) {
			cleanUp(true);
		}

		// Set steal button
		stealButton.setSelection(true);

		// Create the initial steal action
		if (currentAction == null) {
			currentAction = TActionFactory.createAction(TActionType.Steal, game);
		}
		final TStealAction action = (TStealAction) currentAction;

		// Listener
		currentListener = new PlayerListener() {

			public void execute() {
				if (currentPlayer != null) {
					onPlayerSelected(currentPlayer);
				} else { // Player to be chosen
					messageLabel.setText(String.format("%s: %s",
							resources.getString("Steal"),
							resources.getString("Main.SelectPlayer")));
					cancelButton.setVisible(true);
					if (action.getTeam() > 0) {
						for (Button b : action.getTeam() == 1 ? rightPlayerButtons
								: leftPlayerButtons) {
							b.setEnabled(false);
							b.redraw();
						}
					}
				}
			}

			public void onPlayerSelected(TPlayer p) {
				action.setPlayer(p.getShirtNumber());
				action.setTeam(p.getTeam());

				processAction(action);
				cleanUp(true);

				// Verify follow-up
				followUp(action);
			}
		};

		// Launch the action
		currentListener.execute();
		resetFocus();
	}

	/**
	 * Event for a block
	 * 
	 * @param keepAction
	 *            True to continue from a previous action
	 */
	protected void onBlock(boolean keepAction) {

		// Cancel any partial action in process
		if (currentAction != null && !keepAction) {
			cleanUp(true);
		}

		// Set block button
		blockButton.setSelection(true);

		// Create the initial block action
		if (currentAction == null) {
			currentAction = TActionFactory
					.createAction(TActionType.Block, game);
		}
		final TBlockAction action = (TBlockAction) currentAction;

		// Listener
		currentListener = new PlayerListener() {

			public void execute() {
				if (currentPlayer != null) {
					onPlayerSelected(currentPlayer);
				} else { // Player to be chosen
					messageLabel.setText(String.format("%s: %s",
							resources.getString("Block"),
							resources.getString("Main.SelectPlayer")));
					cancelButton.setVisible(true);
					if (action.getTeam() > 0) {
						for (Button b : action.getTeam() == 1 ? rightPlayerButtons
								: leftPlayerButtons) {
							b.setEnabled(false);
							b.redraw();
						}
					}
				}
			}

			public void onPlayerSelected(TPlayer p) {
				action.setPlayer(p.getShirtNumber());
				action.setTeam(p.getTeam());

				processAction(action);
				cleanUp(true);

				// Verify follow-up
				followUp(action);
			}
		};

		// Launch the action
		currentListener.execute();
		resetFocus();
	}

	/**
	 * Substitution event
	 * 
	 * @param keepAction
	 *            True to keep a previous action as the current one
	 * @param team
	 *            Team ID
	 */
	protected void onSubstitution(boolean keepAction, int team) {

		// Cancel any partial action in process
		if (currentAction != null && !keepAction) {
			cleanUp(true);
		}

		// Create action
		if (currentAction == null) {
			currentAction = TActionFactory.createAction(
					TActionType.Substitution, game);
		}
		final TSubstitutionAction action = (TSubstitutionAction) currentAction;
		action.setTeam(team);
		final TTeam activeTeam = action.getTeam() == 1 ? game.getTeam1() : game
				.getTeam2();

		// Second step listener (player in)
		final PlayerListener secondStep = new PlayerListener() {

			public void execute() {
				// Ask for player
				TPlayer p = askForPlayer(activeTeam, false,
						resources.getString("Main.SelectPlayerIn"));
				if (p != null) {
					onPlayerSelected(p);
				} else {
					// Cancelled
					cleanUp(true);
					// The parent foul becomes current again after cleanUp cleared it, so that the
					// followUp below does not start another forced substitution.
					currentAction = action.getParentAction();
				}

				// Verify follow-up
				if (action.getParentAction() != null) {
					followUp(action.getParentAction());
				}
			}

			public void onPlayerSelected(TPlayer p) {
				action.setPlayerIn(p.getShirtNumber());
				if (validate(action)) {
					processAction(action);
					cleanUp(true);

					// Update display
					updateUI();
				}
			}
		};

		// Listener
		currentListener = new PlayerListener() {

			public void execute() {
				if (currentPlayer != null) {
					onPlayerSelected(currentPlayer);
				} else { // Player to be chosen
					messageLabel.setText(String.format("%s: %s",
							resources.getString("Substitution"),
							resources.getString("Main.SelectPlayerOut")));
					cancelButton.setVisible(true);
					if (action.getTeam() > 0) {
						for (Button b : action.getTeam() == 1 ? rightPlayerButtons
								: leftPlayerButtons) {
							b.setEnabled(false);
							b.redraw();
						}
					}
				}
			}

			public void onPlayerSelected(TPlayer p) {
				action.setPlayer(p.getShirtNumber());
				secondStep.execute();
			}
		};

		// Stop clock
		stopClock();

		// Launch the action
		if (activeTeam.countPlayersInField() < 5) {
			action.setPlayer(0);
			secondStep.execute();
		} else {
			currentListener.execute();
		}
		resetFocus();
	}

	/**
	 * Shot event
	 * 
	 * @param keepAction
	 *            True to keep a previous action as the current one
	 */
	protected void onShot(boolean keepAction) {

		// Cancel any partial action in process
		if (currentAction != null && !keepAction) {
			// cleanUp(false) keeps the court mark, because the coordinates below are read from it.
			cleanUp(false);
		}

		// Create action
		if (currentAction == null) {
			currentAction = TActionFactory.createAction(TActionType.Shot, game);
		}
		final TShotAction action = (TShotAction) currentAction;
		// Only a fresh shot takes points and position from the court. A put-back follow-up keeps
		// its preset values.
		if (!keepAction) {
			action.setPoints(court.getCourt().getPoints());
			action.setCoordX(court.getCourt().getCoordinates().x);
			action.setCoordY(court.getCourt().getCoordinates().y);
		}
		final int button = court.getButton();
		final boolean inPaint = court.getCourt().isInPaint(
				new TScore(action.getCoordX(), action.getCoordY()));

		// Third step listener (shot type)
		ParameterListener thirdStep = new ParameterListener() {

			public void execute() {
				if (currentParameterPanel != null) {
					currentParameterPanel.dispose();
				}
				currentParameterPanel = new ShotTypePanel(middleMiddlePanel,
						getWindow(), game);
				currentParameterPanel.initGUI();

				// Show message
				messageLabel.setText(String.format("%s: %s",
						resources.getString("Shot"),
						resources.getString("Main.SelectType")));

				// Refresh frame
				middleMiddlePanel.layout();

				// Set listener
				currentParameterPanel.addListener(this);
			}

			public void onSuccess(TAction a) {

				action.setType(((TShotAction) a).getType());

				processAction(action);
				cleanUp(true);

				// Update display
				updateUI();

				// Verify follow-up
				followUp(action);
			}
		};

		// Second step listener (shot outcome)
		final ParameterListener secondStep = new ParameterListener() {

			public void execute() {
				if (button == 3) { // Right mouse button: missed shot
					action.setMade(TShotMade.Missed);
					onSuccess(action);
				} else { // Normal shot

					// Outcome selection
					action.analyze(game);
					currentParameterPanel = new ShotPanel(middleMiddlePanel,
							getWindow(), game, action.isFastBreak(),
							action.isSecondChance(), action.isFromTurnover());
					currentParameterPanel.initGUI();

					// Show message
					messageLabel.setText(String.format("%s: %s",
							resources.getString("Shot"),
							resources.getString("Main.SelectOutcome")));

					// Refresh frame
					middleMiddlePanel.layout();

					// Set listener
					currentParameterPanel.addListener(this);
				}
			}

			public void onSuccess(TAction a) {
				action.setMade(((TShotAction) a).getMade());
				action.setFastBreak(((TShotAction) a).isFastBreak());
				action.setSecondChance(((TShotAction) a).isSecondChance());
				action.setFromTurnover(((TShotAction) a).isFromTurnover());
				action.setMissedPutback(((TShotAction) a).isMissedPutback());
				action.setPlusone(((TShotAction) a).isPlusone());

				// A preset type, as on put-backs, skips the type panel. Shots outside the paint
				// are recorded as jump shots, and only shots in the paint ask for a type.
				if (action.getType() != null) {
					thirdStep.onSuccess(action);
				} else if (!inPaint) {
					action.setType(TShotType.JumpShot);
					thirdStep.onSuccess(action);
				} else {
					thirdStep.execute();
				}
			}
		};

		// Listener
		currentListener = new PlayerListener() {

			public void execute() {
				if (currentPlayer != null) {
					onPlayerSelected(currentPlayer);
				} else {
					// Player to be chosen
					messageLabel.setText(String.format("%s: %s",
							resources.getString("Shot"),
							resources.getString("Main.SelectPlayer")));
					cancelButton.setVisible(true);
				}
			}

			public void onPlayerSelected(TPlayer p) {
				// Cleared so that later player clicks are no longer routed into this shot.
				currentListener = null;

				action.setPlayer(p.getShirtNumber());
				action.setTeam(p.getTeam());

				secondStep.execute();
			}
		};

		// Launch the action
		currentListener.execute();
	}

	/**
	 * Delete action event
	 * 
	 * @param action
	 *            Action to be deleted, along with its follow-ups
	 */
	protected void onDeleteAction(TAction action) {

		// A quarter action can be deleted only when it is the last action of the game.
		if (action.getActionType() == TActionType.Quarter
				&& game.getActions().get(game.getActions().size() - 1) != action) {

			messageBox(resources.getString("History.DeleteQuarter"),
					SWT.ICON_ERROR);
			return;
		}

		// Get follow-up actions and ask for confirmation
		List<TAction> follow = new ArrayList<TAction>();
		follow.add(action);
		// Only direct children are deleted along with the action. Each one gets its own delete
		// action.
		follow.addAll(action.getChildActions());
		if (messageBox(
				follow.size() == 1 ? resources
						.getString("Main.DeleteConfirm") : resources
						.getString("Main.DeleteFollowups"), SWT.YES | SWT.NO
						| SWT.ICON_QUESTION) == SWT.YES) {

			// Delete the action(s)
			for (TAction a : follow) {

				TDeleteAction da = (TDeleteAction) TActionFactory
						.createAction(TActionType.Delete, game);
				da.setTargetId(a.getId());
				// processAction does not list deletes, so the target entry is removed here
				// explicitly.
				processAction(da);
				updateUI();
				historyBox.removeAction(a);
			}
		}
	}

	/**
	 * Edit action event
	 * 
	 * @param action
	 *            The action to be edited
	 */
	protected void onEditAction(TAction action) {

		ActionDialog dlg = ActionDialogFactory.createActionDialog(this, game,
				action);
		if (dlg != null) {

			// The time is captured before the dialog so that a change can be detected afterwards.
			Date time = action.getGameTime();
			if (dlg.open()) {
				TEditAction editAction = (TEditAction) TActionFactory.createAction(
						TActionType.Edit, game);
				editAction.setTargetAction(action);
				processAction(editAction);
				historyBox.updateAction(action, game);

				// In case time has changed, update follow-ups too
				if (!action.getGameTime().equals(time)) {
					// Processed children take over the new game time and are recorded as edits
					// too. Unprocessed children are left alone.
					for (TAction a : action.getChildActions()) {
						if (a.isProcessed()) {
							a.setGameTime(action.getGameTime());
							editAction = (TEditAction) TActionFactory.createAction(
									TActionType.Edit, game);
							editAction.setTargetAction(a);
							processAction(editAction);
							historyBox.updateAction(a, game);
						}
					}
				}

				updateUI();
			}
		}
		resetFocus();
	}

	/**
	 * Multiple substitution event
	 */
	protected void onSubstituteMultiple() {

		stopClock();

		SubstitutionWindow win = new SubstitutionWindow(getShell(),
				getResources(), game);
		if (win.open()) {
			// All substitutions are processed first. The warning about too few players follows
			// afterwards.
			for (TAction a : win.getActions()) {
				processAction(a);
			}
			updateUI();
			// Warning
			if (game.getTeam1().countPlayersInField() < 5
					|| game.getTeam2().countPlayersInField() < 5) {
				messageBox(resources.getString("Main.NotEnoughPlayers"),
						SWT.ICON_WARNING);
			}
		}

		resetFocus();
	}

	/**
	 * Edit game actions
	 */
	protected void onEditActions() {

		stopClock();

		HistoryWindow win = new HistoryWindow(getShell(), getResources(), game,
				dbManager, onlineManager);
		if (win.open()) {

			updateUI();
			if (tvQueue != null) {
				tvQueue.add(new TNotificationAction(true, false));
			}

			// Refresh history box
			historyBox.clear();
			for (TAction a : game.getActions()) {
				historyBox.addAction(a, game);
			}
		}

		resetFocus();
	}

	/**
	 * Edit TV data
	 */
	protected void onEditTV() {

		stopClock();

		TVWindow win = new TVWindow(getShell(), getResources(), game, dbManager,
				xmlManager, onlineManager);
		if (win.open()) {

			TTVSettings s = win.getSettings();

			// Restart the TV queue with the new settings
			if (tvQueue != null) {
				// The old queue is stopped before a new one is started with the new settings.
				tvQueue.stopQueue();
			}
			tvQueue = null;
			if (s.isActive()) {
				tvQueue = new TVQueue(game, xmlManager, s.getServer(),
						s.getPort());
				tvQueue.start();
				tvQueue.add(new TNotificationAction(false, true));
			}
		}

		resetFocus();
	}

	/*********************************************************************
	 * Menu item listeners
	 *********************************************************************/

	/**
	 * File/Close event
	 */
	protected void onCloseWindow() {

		if (messageBox(resources.getString("Main.CloseConfirm"), SWT.YES
				| SWT.NO | SWT.ICON_QUESTION) == SWT.YES) {
			// Stop clock
			stopClock();

			// Close
			shell.dispose();
		}
	}

	/**
	 * File/Quit event
	 */
	protected void onQuitProgram() {

		if (messageBox(resources.getString("Main.QuitConfirm"), SWT.YES
				| SWT.NO | SWT.ICON_QUESTION) == SWT.YES) {
			System.exit(0);
		}
	}

	/*********************************************************************
	 * Top panel
	 *********************************************************************/

	/**
	 * "Bench" button
	 * 
	 * @param team
	 *            Team number
	 */
	protected void onBenchSelect(int team) {

		TTeam t = (team == 1 ? game.getTeam1() : game.getTeam2());
		String sel = resources.getString("Main.SelectPlayer");
		// Capitalizes the first character of the prompt, so the string must not be empty.
		TPlayer p = askForPlayer(t, false, sel.substring(0, 1).toUpperCase()
				+ sel.substring(1));
		if (p != null
				&& messageBox(resources.getString("Main.BenchConfirm"), SWT.YES
						| SWT.NO | SWT.ICON_QUESTION) == SWT.YES) {
			onPlayerSelected(p);
		}

		resetFocus();
	}

	/*********************************************************************
	 * Various events
	 *********************************************************************/

	/**
	 * Show about box
	 */
	protected void onAbout() {

		new AboutBox(shell, resources).open();
	}

	/**
	 * Upload statistics to the server
	 */
	protected void onUploadStatistics() {

		new SendStatisticsWindow(shell, resources, game, dbManager,
				onlineManager).open();
	}

	/**
	 * Reset statistics online
	 */
	protected void onResetOnline() {

		if (messageBox(resources.getString("Main.ResetConfirm"), SWT.YES
				| SWT.NO | SWT.ICON_QUESTION) == SWT.YES) {
			// Failure marks the task cancelled, so the queue is continued without being reset.
			LongTaskRunner ltr = new LongTaskRunner(game) {

				@Override
				public void run() {
					try {
						onlineManager.saveActions(game.getGameNumber(),
								game.getActions());
					} catch (Exception e) {
						this.taskCancelled = true;
						messageBox(
								resources.getString("Error.UploadChanges")
										+ e.getMessage(), SWT.ICON_ERROR);
					}
				}
			};
			try {
				// Reachable only when resetOnlineItem is enabled, that is for games that are not
				// Local, which are the ones that create onlineQueue. Uploads are paused while the
				// full action list is sent, and resumed in finally even on failure.
				onlineQueue.pauseQueue();
				new LongRunningTask("ResetStats", ltr, ltr, shell, resources
						.getString("Main.Sending")).startAndWait();
				if (!ltr.isTaskCancelled()) {
					onlineQueue.resetQueue();
				}
			} finally {
				onlineQueue.continueQueue();
			}
		}
	}

	/*********************************************************************
	 * Reports
	 *********************************************************************/

	/**
	 * Report: play by play
	 */
	protected void onReportPlayByPlay() {

		stopClock();
		reportLauncher.launchReport(game, ReportType.PlayByPlay);
	}

	/**
	 * Report: rosters
	 */
	protected void onReportRosters() {

		stopClock();
		reportLauncher.launchReport(game, ReportType.Rosters);
	}

	/**
	 * Report: box score (regular or advanced)
	 * 
	 * @param useRatios
	 *            True for advanced box score
	 */
	protected void onReportBoxscore(boolean useRatios) {

		stopClock();
		reportLauncher.setComposite(middleMiddlePanel);
		reportLauncher
				.launchReport(game, ReportType.Boxscore, useRatios);
	}

	/**
	 * Report: team comparison
	 */
	protected void onReportComparison() {

		stopClock();
		reportLauncher.launchReport(game, ReportType.TeamComparison);
	}

	/**
	 * Report: lineup efficiency
	 */
	protected void onReportLineup() {

		stopClock();
		reportLauncher.launchReport(game, ReportType.LineupEfficiency);
	}

	/**
	 * Report: shot chart
	 */
	protected void onReportShotChart() {

		stopClock();
		reportLauncher.setComposite(middleMiddlePanel);
		reportLauncher.launchReport(game, ReportType.ShotChart);
	}

	/**
	 * Report: score development
	 */
	protected void onReportScoreDevelopment() {

		// The score development report needs more than 60 seconds of game time.
		if (Utils.dateToSecs(game.getCurrentTime()) <= 60) {
			return;
		}

		stopClock();
		reportLauncher.launchReport(game, ReportType.ScoreDevelopment);
	}

	/**
	 * Report: player evaluation
	 */
	protected void onReportPlayerEvaluation() {
		
		// The player evaluation report needs game time above zero.
		if (Utils.dateToSecs(game.getCurrentTime()) == 0) {
			return;
		}

		stopClock();
		reportLauncher.launchReport(game, ReportType.PlayerEvaluation);
	}

	/*********************************************************************
	 * Export/save
	 *********************************************************************/

	/**
	 * Export game to XML
	 */
	protected void onExportGame() {

		// FileDialog for selecting a file or dir
		FileDialog dialog = new FileDialog(shell, SWT.SAVE);
		dialog.setText(resources.getString("Start.SelectOutput"));
		dialog.setFilterExtensions(new String[] { "*.log", "*.xml", "*" });
		dialog.setFilterNames(new String[] {
				resources.getString("Start.Files1"),
				resources.getString("Start.Files2"),
				resources.getString("Start.Files3") });

		// Save dialog
		dialog.setFileName(game.getGameNumber() + ".log");
		String pathLog = dialog.open();

		// Success
		if (pathLog != null) {
			try {
				xmlManager.exportGame(game, pathLog);
				messageBox(String
						.format(resources.getString("Start.GameSaved"), pathLog),
						SWT.ICON_INFORMATION);
			} catch (Exception e) {
				new ErrorHandlerUI(shell, e, resources
						.getString("Error.Export")).process();
			}
		}
	}

	/*********************************************************************
	 * Video analysis
	 *********************************************************************/

	/**
	 * Open video analysis window
	 */
	protected void onVideoAnalysis() {

		try {
			// Check whether game has previously been linked to a video file
			TVideoData vd = dbManager.loadVideoData(game);

			// If not, ask user to select one
			if (vd == null || !vd.fileOK()) {
				VideoSelectWindow vsw = new VideoSelectWindow(shell, resources,
						game, dbManager, null);
				vsw.open();
				vd = vsw.getResult();
			}

			// If video data is valid, start the analysis
			if (vd != null && vd.fileOK()) {

				vd.analyseGame(game);
				new VideoWindow(shell, resources, dbManager, game, vd).open();
			}
		} catch (Exception e) {
			new ErrorHandlerUI(shell, e, resources.getString("Error.Video"))
					.process();
		}
	}

	/*********************************************************************
	 * System clock
	 *********************************************************************/

	/**
	 * Connect to an external computer clock
	 */
	protected void onConnectClock() {

		if (clockQueue == null) {
			ConnectClockWindow w = new ConnectClockWindow(shell, resources,
					xmlManager);
			if (w.open()) {
				clockQueue = new ClockQueue(xmlManager, w.getServer(),
						w.getPort());
				clockQueue.setClockListener(new ClockListener() {

					public void onClock(final int mins, final int secs) {

						// Widgets and game state are touched only on the SWT UI thread.
						display.syncExec(new Runnable() {

							public void run() {
								// The external clock reports remaining time, and elapsed time is
								// the next quarter's start minus that. Showing 9:30 gives next
								// start - 570.
								int time = mins * 60 + secs;
								time = Utils.getQuarterStartTime(game
										.getCurrentQuarter() + 1) - time;
								Date d = Utils.secsToDate(time);
								// Readings equal to the current time, or outside the current
								// quarter, are ignored.
								if (!d.equals(game.getCurrentTime())
										&& time >= Utils
												.getQuarterStartTime(game
														.getCurrentQuarter())
										&& time <= Utils
												.getQuarterStartTime(game
														.getCurrentQuarter() + 1)) {
									game.setCurrentTime(d);
									TClockAction a = (TClockAction) TActionFactory
											.createAction(TActionType.Clock,
													game);
									processAction(a);
									// Full UI refresh happens only at multiples of overtime_length
									// minutes. With a length of 5, that is every 300 s. Other
									// ticks update only the clock texts.
									if (time
											% (conf.getInt("overtime_length") * 60) == 0) {
										updateUI();
									} else {
										clockText.setText(Utils.formatTime(d,
												game.getCurrentQuarter()));
										connectClockText.setText(Utils
												.formatTime(d,
														game.getCurrentQuarter()));
									}
								}
							}
						});
					}
				});
				clockQueue.start();
			}
		} else {
			if (messageBox(resources.getString("Video.Confirm"), SWT.YES
					| SWT.NO | SWT.ICON_QUESTION) == SWT.YES) {
				clockQueue.stopQueue();
				clockQueue = null;
			}
		}

		updateUI();
	}

	/*********************************************************************
	 * Listeners
	 *********************************************************************/

	/**
	 * Queue events listener
	 */
	class HistoryBoxListener implements Queue.QueueListener {

		public void actionsProcessed(final List<TAction> actions) {

			if (historyBox != null) {

				// Runs on the UI thread, because SWT widgets may only be accessed there.
				display.syncExec(new Runnable() {

					public void run() {
						for (TAction a : actions) {
							historyBox.updateAction(a, game);
						}
					}
				});
			}
		}
	}

	/**
	 * Update status information
	 */
	class UpdateStatusTimer implements Runnable {

		public void run() {

			// Once the shell is disposed, the timer returns without rescheduling itself, which
			// ends it.
			if (shell.isDisposed()) {
				return;
			}

			// Check connection
			if (onlineManager.isStatSuccess()) {
				statusImage.setImage(loadImage("connected", "connected.png"));
				statusText.setText(resources.getString("Main.Connected"));
			} else {
				statusImage.setImage(loadImage("disconnected",
						"disconnected.png"));
				statusText.setText(resources.getString("Main.Disconnected"));
			}
			// Failed
			failedSentText.setText(String.valueOf(onlineManager
					.getStatFailures())
					+ "/" + String.valueOf(onlineManager.getStatTotal()));

			// Time
			if (onlineManager.getStatTotal() > 0) {
				// statTime is divided by 1000 for seconds. 4500 over 3 requests shows "1.50 s".
				double time = onlineManager.getStatTime() * 1D
						/ onlineManager.getStatTotal() / 1000;
				avgTimeText.setText(String.format("%.2f s", time));
			}

			display.timerExec(1500, this);
		}
	}

	/**
	 * Timed export of XML data
	 */
	class ExportTimer implements Runnable {

		public void run() {

			if (shell.isDisposed()) {
				return;
			}

			// A backup is written every second while a folder is set. Failures are only logged, so
			// a bad folder does not raise a dialog each second.
			String f = conf.getStr("backup_folder");
			if (f != null && !"".equals(f)) {
				try {
					String filePath = f
							+ System.getProperty("file.separator")
							+ Utils.safeFileName(game.getGameNumber())
							+ ".log";
					xmlManager.exportGame(game, filePath);
				} catch (Exception e) {
					new ErrorHandler(e, "Failed to save backup file").log();
				}
			}

			display.timerExec(1000, this);
		}
	}

	/**
	 * Timer for the game clock
	 */
	class ClockTimer implements Runnable {

		boolean timerStopped = false; // Timer Stopped?

		public void run() {
			if (shell.isDisposed() || timerStopped) {
				return; // Shell closed or timer stopped
			}

			// Add action
			if (Utils.dateToSecs(game.getCurrentTime()) + 1 <= Utils
					.getQuarterStartTime(game.getCurrentQuarter() + 1)) {
				game.addCurrentTime(1);
				// The next tick is scheduled before this one is recorded.
				display.timerExec(1000, this);

				TAction a = TActionFactory.createAction(TActionType.Clock, game);
				processAction(a);
				clockText.setText(Utils.formatTime(game.getCurrentTime(),
						game.getCurrentQuarter()));
				connectClockText.setText(Utils.formatTime(game.getCurrentTime(),
						game.getCurrentQuarter()));
			} else {
				// At the quarter limit the clock stops and the user may end the quarter.
				stopClock();
				updateUI();
				if (messageBox(resources.getString("Main.FinishQuarter"),
						SWT.YES | SWT.NO | SWT.ICON_QUESTION) == SWT.YES) {
					onQuarterChanged(TQuarterType.EndQuarter);
				}
			}
		}
	}
}
