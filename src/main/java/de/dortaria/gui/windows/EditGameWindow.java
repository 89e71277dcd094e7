/*
 * Edits one TGame in a dialog. loadData copies the game and both teams into the form and roster
 * tables. The roster handlers change the team player lists and the tables together. Each
 * TableItem's data is the same TPlayer object that sits in the team's list. On save the form is
 * validated, copied back into the same TGame, stored through DBManager and, for non-local games,
 * uploaded in a LongRunningTask. initialGame caches a server copy of the game that is fetched only
 * when an official online game first needs its selectable players.
 */
package de.dortaria.gui.windows;

import de.dortaria.beans.TGame;
import de.dortaria.beans.TGame.TGameStatus;
import de.dortaria.beans.TPlayer;
import de.dortaria.beans.TTeam;
import de.dortaria.gui.ErrorHandlerUI;
import de.dortaria.gui.LongRunningTask;
import de.dortaria.gui.LongTaskRunner;
import de.dortaria.gui.SWTUtils;
import de.dortaria.gui.uidefinitions.EditGameWindowUI;
import de.dortaria.netcasting.DBManager;
import de.dortaria.netcasting.OnlineManager;
import de.dortaria.netcasting.XMLManager;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Iterator;
import java.util.List;
import java.util.ResourceBundle;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableItem;

public class EditGameWindow extends EditGameWindowUI {

	DBManager dbManager;

	OnlineManager onlineManager;

	XMLManager xmlManager;

	TGame game;

	/**
	 * Server copy of the game, set by onAddPlayer the first time it is needed; it stays null when
	 * that fetch is cancelled or fails, so the next add tries again.
	 */
	TGame initialGame;

	public EditGameWindow(Shell shell, ResourceBundle resources,
			DBManager dbManager, OnlineManager onlineManager,
			XMLManager xmlManager, TGame game) {
		super(shell, resources);
		this.dbManager = dbManager;
		this.onlineManager = onlineManager;
		this.xmlManager = xmlManager;
		this.game = game;
	}

	/**
	 * Fills the six roster columns in table order: shirt number, name, surname, height, position
	 * and birth date; a shirt number of 0 or below shows as an empty cell, so unnumbered players
	 * stand out.
	 */
	private void setItemText(TableItem item, TPlayer player) {
		String[] text = new String[6];
		text[0] = player.getShirtNumber() > 0 ? String.valueOf(player
				.getShirtNumber()) : "";
		text[1] = player.getName();
		text[2] = player.getSurname();
		text[3] = player.getStrHeight();
		text[4] = player.getStrPosition();
		text[5] = player.getStrBirthDate();
		item.setText(text);
	}

	@Override
	public void loadData() throws Exception {
		gameNumberText.setText(game.getGameNumber() == null ? ""
				: game.getGameNumber());
		// The number can be typed only for a new (id 0) local game, because saveData writes the
		// game number back only when the id is 0.
		gameNumberText.setEditable(game.getId() == 0
				&& game.getStatus() == TGameStatus.Local ? true : false);
		competitionText.setText(game.getCompetition() == null ? "" : game
				.getCompetition());
		placeText.setText(game.getPlace() == null ? "" : game.getPlace());
		fieldText.setText(game.getField() == null ? "" : game.getField());
		comissionerText.setText(game.getCommissioner() == null ? "" : game
				.getCommissioner());
		ref1Text.setText(game.getReferee1() == null ? "" : game.getReferee1());
		ref2Text.setText(game.getReferee2() == null ? "" : game.getReferee2());
		ref3Text.setText(game.getReferee3() == null ? "" : game.getReferee3());
		// A spectator count of 0 is left blank, and a tv value outside 0..3 leaves the combo on
		// its default selection instead of selecting an index that may not exist.
		if(game.getSpectators() > 0) spectatorsText.setText(String.valueOf(game.getSpectators()));
		if(game.getTv() <= 3 && game.getTv() >= 0) tvCombo.select(game.getTv());
		channelText.setText(game.getTvChannel() == null ? "" : game
				.getTvChannel());
		// Without a game date the calendar keeps the current time, so a new game starts at now.
		Calendar cal = Calendar.getInstance();
		if (game.getGameDate() != null)
			cal.setTime(game.getGameDate());
		dateText.setYear(cal.get(Calendar.YEAR));
		dateText.setMonth(cal.get(Calendar.MONTH));
		dateText.setDay(cal.get(Calendar.DAY_OF_MONTH));
		timeText.setHours(cal.get(Calendar.HOUR_OF_DAY));
		timeText.setMinutes(cal.get(Calendar.MINUTE));
		teamName1Text.setText(game.getTeam1().getName() == null ? "" : game
				.getTeam1().getName());
		teamShortName1Text.setText(game.getTeam1().getShortName() == null ? ""
				: game.getTeam1().getShortName());
		coach1Text.setText(game.getTeam1().getCoach() == null ? "" : game
				.getTeam1().getCoach());
		assCoach1Text.setText(game.getTeam1().getAssistantCoaches() == null ? ""
				: game.getTeam1().getAssistantCoaches());
		// Team colours are stored as strings; they are held as SWT colours while editing and
		// turned back into strings in saveData.
		team1Color = SWTUtils.stringToSwtColor(game.getTeam1().getColor());
		for (TPlayer player : game.getTeam1().getPlayers()) {
			TableItem item = new TableItem(team1Roster, SWT.NONE);
			item.setData(player);
			setItemText(item, player);
		}
		teamName2Text.setText(game.getTeam2().getName() == null ? "" : game
				.getTeam2().getName());
		teamShortName2Text.setText(game.getTeam2().getShortName() == null ? ""
				: game.getTeam2().getShortName());
		coach2Text.setText(game.getTeam2().getCoach() == null ? "" : game
				.getTeam2().getCoach());
		assCoach2Text.setText(game.getTeam2().getAssistantCoaches() == null ? ""
				: game.getTeam2().getAssistantCoaches());
		team2Color = SWTUtils.stringToSwtColor(game.getTeam2().getColor());
		for (TPlayer player : game.getTeam2().getPlayers()) {
			TableItem item = new TableItem(team2Roster, SWT.NONE);
			item.setData(player);
			setItemText(item, player);
		}
		// Replacing a roster from file is offered only before any game action is recorded, and
		// only for local games or users with extra rights.
		loadRoster1Button.setVisible((game.getStatus() == TGameStatus.Local || onlineManager
				.hasExtraRights()) && game.getActions().size() == 0);
		loadRoster2Button.setVisible((game.getStatus() == TGameStatus.Local || onlineManager
				.hasExtraRights()) && game.getActions().size() == 0);
	}

	/**
	 * Players with recorded statistics cannot be deleted. The removal is confirmed first and
	 * applied to the team list and the table together.
	 */
	@Override
	protected void onDeletePlayer(int team, Table t, TableItem item) {
		TTeam tt = team == 1 ? game.getTeam1() : game.getTeam2();
		TPlayer tp = (TPlayer) item.getData();
		if (tp.getStatistics().isEmpty()) {
			if (messageBox(resources.getString("Edit.DeleteConfirm"), SWT.YES
					| SWT.NO | SWT.ICON_QUESTION) == SWT.YES) {
				tt.getPlayers().remove(tp);
				// The table's selection index is used as the row to remove. Afterwards the same
				// index is reselected, or the new last row when the deleted row was last: deleting
				// index 4 of 5 rows leaves 4 rows, so index 3 is selected.
				int selected = t.getSelectionIndex();
				t.remove(selected);
				t.select(selected < t.getItemCount() ? selected : t
						.getItemCount() - 1);
			}
		} else {
			messageBox(resources.getString("Edit.CannotDelete"), SWT.ICON_ERROR);
		}
		t.setFocus();
	}

	@Override
	protected void onEditPlayer(int team, Table t, TableItem item) {
		TPlayer tp = (TPlayer) item.getData();
		TTeam tt = team == 1 ? game.getTeam1() : game.getTeam2();
		if (tp != null && tt != null) {
			EditPlayerWindow epw = new EditPlayerWindow(shell, resources, game, tt, tp);
			if(onlineManager.hasExtraRights()) epw.setEditable(true);
			if (epw.open()) {
				setItemText(item, tp);
			}
		}
		t.setFocus();
	}

	@Override
	protected void onAddPlayer(int team, Table t) {
		TTeam tt = team == 1 ? game.getTeam1() : game.getTeam2();
		TPlayer newPlayer = null;
		if (game.isOfficial() && game.getStatus() != TGameStatus.Local
				&& !onlineManager.hasExtraRights()) {
			if (initialGame == null) {
				InitialGameTask igt = new InitialGameTask(game);
				new LongRunningTask("GetInitialGame", igt, igt, shell,
						resources.getString("Edit.GettingPlayers"))
						.startAndWait();
				// The fetched game is taken only if the task was not cancelled; a failed fetch
				// leaves initialGame null, and no player is added.
				if (!igt.isTaskCancelled())
					initialGame = igt.initialGame;
			}
			if (initialGame != null) {
				AddPlayerOnlineWindow capw = new AddPlayerOnlineWindow(shell,
						resources, game, initialGame, team);
				if (capw.open()) {
					newPlayer = capw.getSelectedPlayer();
				}
			}
		} else {
			EditPlayerWindow apw = new EditPlayerWindow(shell, resources, game,
					tt, null);
			apw.setEditable(true);
			if (apw.open()) {
				newPlayer = apw.getPlayer();
			}
		}
		// The new player is tagged with team number 1 or 2, added to the table and the team list,
		// and selected as the last row.
		if (newPlayer != null) {
			TableItem item = new TableItem(t, SWT.NONE);
			newPlayer.setTeam(team);
			item.setData(newPlayer);
			setItemText(item, newPlayer);
			tt.getPlayers().add(newPlayer);
			t.select(t.getItemCount() - 1);
		}
		t.setFocus();
	}

	@Override
	protected void onSave() {
		if (validate()) {
			try {
				saveData();
				dialogResult = true;
				shell.dispose();
			} catch (Exception e) {
				new ErrorHandlerUI(shell, e, e.getMessage()).process();
			}
		}
	}

	/**
	 * Checks run in a fixed order. Each later check is guarded by message == null, so only the
	 * first failure is reported. Every failure switches to the tab holding the bad input: 0 for
	 * game data, 1 for team 1's roster, 2 for team 2's.
	 */
	private boolean validate() {
		String message = null;
		if (gameNumberText.getText().trim().length() == 0) {
			message = resources.getString("Edit.ReqGameNo");
			tabFolder.setSelection(0);
			gameNumberText.setFocus();
		} else if (game.getId() == 0) {
			try {
				TGame existingGame = dbManager.loadGame(gameNumberText
						.getText().trim());
				if (existingGame != null)
					message = resources.getString("Edit.ExistingGameNo");
			} catch (Exception e) {
				message = resources.getString("Edit.InvalidGameNo");
			}
		}
		// This is one else-if chain, so only the first missing team name or short name, or a
		// spectator count that fails to parse, is caught here.
		if (message == null && teamName1Text.getText().trim().length() == 0) {
			message = resources.getString("Edit.ReqTeamName");
			tabFolder.setSelection(0);
			teamName1Text.setFocus();
		} else if (message == null
				&& teamName2Text.getText().trim().length() == 0) {
			message = resources.getString("Edit.ReqTeamName");
			tabFolder.setSelection(0);
			teamName2Text.setFocus();
		} else if (message == null
				&& teamShortName1Text.getText().trim().length() == 0) {
			message = resources.getString("Edit.ReqShortName");
			tabFolder.setSelection(0);
			teamShortName1Text.setFocus();
		} else if (message == null
				&& teamShortName2Text.getText().trim().length() == 0) {
			message = resources.getString("Edit.ReqShortName");
			tabFolder.setSelection(0);
			teamShortName2Text.setFocus();
		} else if(message == null && spectatorsText.getText().trim().length() > 0) {
			try{
				Integer.parseInt(spectatorsText.getText());
			}catch(Exception e){
				message = resources.getString("Edit.WrongSpectators");
				tabFolder.setSelection(0);
				spectatorsText.setFocus();
			}
		}
		if (message == null) {
			// Only players with a positive shirt number count towards the min_players..max_players
			// range, because saveData drops players numbered 0 before storing.
			int pn = 0;
			for (TPlayer p : game.getTeam1().getPlayers()) {
				if (p.getShirtNumber() > 0)
					pn++;
			}
			if (pn > conf.getInt("max_players")
					|| pn < conf.getInt("min_players")) {
				message = String.format(resources
						.getString("Edit.WrongPlayers"), conf
						.getInt("min_players"), conf.getInt("max_players"));
				tabFolder.setSelection(1);
			}
		}
		if (message == null) {
			int pn = 0;
			for (TPlayer p : game.getTeam2().getPlayers()) {
				if (p.getShirtNumber() > 0)
					pn++;
			}
			if (pn > conf.getInt("max_players")
					|| pn < conf.getInt("min_players")) {
				message = String.format(resources
						.getString("Edit.WrongPlayers"), conf
						.getInt("min_players"), conf.getInt("max_players"));
				tabFolder.setSelection(2);
			}
		}
		if (message == null) {
			// Seen numbers are collected, and the second player with the same positive number
			// stops the scan. For numbers 4, 7, 4, the third player finds 4 already listed and
			// triggers RepeatShirtNo. Numbers of 0 or below are ignored.
			List<Integer> shirtNumbers = new ArrayList<Integer>();
			for (TPlayer p : game.getTeam1().getPlayers()) {
				if (p.getShirtNumber() > 0
						&& !shirtNumbers.contains(p.getShirtNumber())) {
					shirtNumbers.add(p.getShirtNumber());
				} else if (p.getShirtNumber() > 0) {
					message = resources.getString("Edit.RepeatShirtNo");
					tabFolder.setSelection(1);
					break;
				}
			}
		}
		if (message == null) {
			List<Integer> shirtNumbers = new ArrayList<Integer>();
			for (TPlayer p : game.getTeam2().getPlayers()) {
				if (p.getShirtNumber() > 0
						&& !shirtNumbers.contains(p.getShirtNumber())) {
					shirtNumbers.add(p.getShirtNumber());
				} else if (p.getShirtNumber() > 0) {
					message = resources.getString("Edit.RepeatShirtNo");
					tabFolder.setSelection(2);
					break;
				}
			}
		}
		if (message != null) {
			messageBox(message, SWT.ICON_ERROR);
			return false;
		}
		return true;
	}

	private void saveData() throws Exception {
		// Empty text fields are stored as null rather than as empty strings.
		game
				.setCompetition("".equals(competitionText.getText())
						|| competitionText.getText() == null ? null
						: competitionText.getText());
		game
				.setField("".equals(fieldText.getText())
						|| fieldText.getText() == null ? null : fieldText
						.getText());
		game.setPlace("".equals(placeText.getText())
				|| placeText.getText() == null ? null : placeText.getText());
		game.setCommissioner("".equals(comissionerText.getText())
				|| comissionerText.getText() == null ? null : comissionerText
				.getText());
		game
				.setReferee1("".equals(ref1Text.getText())
						|| ref1Text.getText() == null ? null : ref1Text
						.getText());
		game
				.setReferee2("".equals(ref2Text.getText())
						|| ref2Text.getText() == null ? null : ref2Text
						.getText());
		game
				.setReferee3("".equals(ref3Text.getText())
						|| ref3Text.getText() == null ? null : ref3Text
						.getText());
		// Combo.getSelectionIndex returns -1 when nothing is selected, and that value is stored as
		// is.
		game.setTv(tvCombo.getSelectionIndex());
		game
				.setTvChannel("".equals(channelText.getText())
						|| channelText.getText() == null ? null : channelText
						.getText());
		// A blank or non-numeric spectator field becomes 0, which loadData shows again as blank.
		try{
			game.setSpectators(Integer.parseInt(spectatorsText.getText()));
		}catch(Exception e){
			game.setSpectators(0);
		}
		// The date starts from the current time, with year, month, day, hour and minute taken from
		// the form and seconds set to 0.
		Calendar cal = Calendar.getInstance();
		cal.set(Calendar.YEAR, dateText.getYear());
		cal.set(Calendar.MONTH, dateText.getMonth());
		cal.set(Calendar.DAY_OF_MONTH, dateText.getDay());
		cal.set(Calendar.HOUR_OF_DAY, timeText.getHours());
		cal.set(Calendar.MINUTE, timeText.getMinutes());
		cal.set(Calendar.SECOND, 0);
		game.setGameDate(cal.getTime());
		if (game.getId() == 0)
			game.setGameNumber(gameNumberText.getText().trim());
		game.getTeam1().setName(teamName1Text.getText());
		game
				.getTeam1()
				.setShortName(
						"".equals(teamShortName1Text.getText()) ? null
								: teamShortName1Text.getText());
		game.getTeam1().setColor(SWTUtils.swtColorToString(team1Color));
		game
				.getTeam1()
				.setCoach(
						"".equals(coach1Text.getText()) ? null : coach1Text
								.getText());
		game
				.getTeam1()
				.setAssistantCoaches(
						"".equals(assCoach1Text.getText()) ? null
								: assCoach1Text.getText());
		// Players with shirt number 0 are removed from the team before sorting and storing, so the
		// stored roster holds only numbered players.
		Iterator<TPlayer> pit = game.getTeam1().getPlayers().iterator();
		while (pit.hasNext()) {
			if (pit.next().getShirtNumber() == 0)
				pit.remove();
		}
		game.getTeam1().sortPlayers();
		game.getTeam2().setName(teamName2Text.getText());
		game
				.getTeam2()
				.setShortName(
						"".equals(teamShortName2Text.getText()) ? null
								: teamShortName2Text.getText());
		game.getTeam2().setColor(SWTUtils.swtColorToString(team2Color));
		game
				.getTeam2()
				.setCoach(
						"".equals(coach2Text.getText()) ? null : coach2Text
								.getText());
		game
				.getTeam2()
				.setAssistantCoaches(
						"".equals(assCoach2Text.getText()) ? null
								: assCoach2Text.getText());
		Iterator<TPlayer> pit2 = game.getTeam2().getPlayers().iterator();
		while (pit2.hasNext()) {
			if (pit2.next().getShirtNumber() == 0)
				pit2.remove();
		}
		game.getTeam2().sortPlayers();
		// The game is stored locally before uploading. An upload error is reported inside
		// SaveOnlineGameTask and does not reach onSave, so the local save stands and the window
		// still closes.
		dbManager.saveGame(game);
		if (game.getStatus() != TGameStatus.Local) {
			SaveOnlineGameTask saveTask = new SaveOnlineGameTask(game);
			new LongRunningTask("GetInitialGame", saveTask,
					saveTask, shell, resources.getString("Edit.Uploading")).startAndWait();
		}
	}

	@Override
	protected void onSaveRoster(int team) {
		TTeam tt = team == 1 ? game.getTeam1() : game.getTeam2();
		FileDialog dlg = new FileDialog(shell, SWT.SAVE);
		dlg.setText(resources.getString("Edit.SaveRoster"));
		dlg.setFilterExtensions(new String[] { "*.log", "*.xml", "*" });
		dlg.setFilterNames(new String[] { resources.getString("Start.Files1"),
				resources.getString("Start.Files2"),
				resources.getString("Start.Files3") });
		dlg.setFileName(tt.getName() + ".log");
		String path = dlg.open();
		if (path != null) {
			try {
				xmlManager.exportTeam(tt, path);
			} catch (Exception e) {
				new ErrorHandlerUI(shell, e, resources.getString("Error.Export"))
						.process();
			}
		}
	}

	@Override
	protected void onLoadRoster(int team) {
		TTeam tt = team == 1 ? game.getTeam1() : game.getTeam2();
		Table table = team == 1 ? team1Roster : team2Roster;
		FileDialog dlg = new FileDialog(shell, SWT.OPEN);
		dlg.setText(resources.getString("Edit.LoadRoster"));
		dlg.setFilterExtensions(new String[] { "*.log", "*.xml", "*" });
		dlg.setFilterNames(new String[] { resources.getString("Start.Files1"),
				resources.getString("Start.Files2"),
				resources.getString("Start.Files3") });
		String path = dlg.open();
		if (path != null) {
			try {
				// The file is imported before anything is cleared, so a failing import leaves the
				// current roster untouched.
				TTeam importedTeam = xmlManager.importTeam(path);
				tt.getPlayers().clear();
				table.removeAll();
				for (TPlayer player : importedTeam.getPlayers()) {
					TableItem item = new TableItem(table, SWT.NONE);
					// Imported players are tagged with this window's team number, whatever team
					// the file describes.
					player.setTeam(team);
					item.setData(player);
					setItemText(item, player);
					tt.getPlayers().add(player);
				}
			} catch (Exception e) {
				new ErrorHandlerUI(shell, e, resources.getString("Error.Import"))
						.process();
			}
		}
	}

	/**
	 * Uploads the game through onlineManager in the background. On failure it shows the error and
	 * sets taskCancelled to mark that the upload did not happen.
	 */
	class SaveOnlineGameTask extends LongTaskRunner {
		public SaveOnlineGameTask(TGame game) {
			super(game);
		}

		@Override
		@SuppressWarnings("synthetic-access")
		public void run() {
			try {
				onlineManager.saveGame(game);
			} catch (Exception e) {
				messageBox(resources.getString("Error.UploadGame")
						+ e.getMessage(), SWT.ICON_ERROR);
				taskCancelled = true;
			}
		}
	}

	/**
	 * Fetches the server copy of the game into its initialGame field, which onAddPlayer reads
	 * after the task returns.
	 */
	class InitialGameTask extends LongTaskRunner {
		TGame initialGame;

		public InitialGameTask(TGame game) {
			super(game);
		}

		@Override
		@SuppressWarnings("synthetic-access")
		public void run() {
			try {
				initialGame = onlineManager.loadGame(game.getGameNumber(), true);
			} catch (Exception e) {
				// If the task was already cancelled, the exception is dropped without a message,
				// since nobody waits for the result.
				if (taskCancelled)
					return;
				messageBox(resources.getString("Error.PlayerListFail")
						+ e.getMessage(), SWT.ICON_ERROR);
				taskCancelled = true;
			}
		}
	}
}
