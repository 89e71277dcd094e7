/*
 * Stores and reloads games, their two teams, players, logged events, per-player statistics, TV
 * name settings and video file data in an SQLite database through one JDBC connection. Reads
 * rebuild the bean objects from rows by passing result sets to their loadFromDB methods, and
 * writes bind bean fields to prepared statements through their saveToDB methods. Most write
 * methods switch auto-commit off, commit on success, roll back and rethrow on SQLException, and
 * then turn auto-commit back on. Every write that changes events or players ends by rewriting the
 * boxscore and game status rows inside the same transaction. Event rows are looked up by log_id,
 * which holds the action UUID in upper case wrapped in braces.
 */
package de.dortaria.netcasting;

import de.dortaria.actions.TAction;
import de.dortaria.actions.TActionFactory;
import de.dortaria.actions.TClockAction;
import de.dortaria.actions.TDeleteAction;
import de.dortaria.actions.TEditAction;
import de.dortaria.beans.TGame;
import de.dortaria.beans.TPlayer;
import de.dortaria.beans.TTVSettings;
import de.dortaria.beans.TTeam;
import de.dortaria.beans.TVideoData;

import java.io.File;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.Vector;

import org.apache.commons.io.FileUtils;

/** DB Manager */
public class DBManager {
	/**
	 * The one connection used by every method. Write methods toggle its auto-commit flag, so
	 * callers on different threads share one transaction state; only saveAction is synchronized.
	 */
	private Connection connection;

	/** Constructor */
	public DBManager() throws ClassNotFoundException, Exception {
		// Loads the SQLite JDBC driver class so DriverManager can resolve the jdbc:sqlite URL.
		Class.forName("org.sqlite.JDBC");
		// The file name is appended directly, so the value returned by getUserDir must already end
		// with a path separator.
		String datapath = de.dortaria.netcasting.Utils.getUserDir() + "festatssuite.db";
		File dbfile = new File(datapath);
		// On first start, the template database from the deployment folder under the working
		// directory is copied into the user directory.
		if (!dbfile.exists()) {
			FileUtils.copyFile(new File(System.getProperty("user.dir") + System.getProperty("file.separator") + "deployment" + System.getProperty("file.separator") + "festatssuite.db"), dbfile);
		}

		connection = DriverManager.getConnection("jdbc:sqlite:" + datapath);
		try {
			// The update script is read from the deployment folder on every start and cut into
			// statements at each ';'. The split is purely textual, so a statement in the script
			// must not contain a semicolon of its own.
			String sql = FileUtils.readFileToString(new File(System.getProperty("user.dir") + System.getProperty("file.separator") + "deployment" + System.getProperty("file.separator") + "dbupdate.sql"));
			for (String query : sql.split(";")) {
				try {
					// A statement that fails is skipped and the next one still runs. This lets the
					// whole script run again against a database that already has some of its
					// changes.
					connection.createStatement().executeUpdate(query);
				} catch (Exception e) { }
			}
		} catch (Exception e) {
			// A missing or unreadable script is only logged, and the constructor still finishes
			// with an open connection.
			new ErrorHandler(e, "Failed to update DB").log();
		} finally {
			connection.close();
			// The connection is reopened whether or not the script succeeded, so the instance
			// always ends up with a freshly opened connection.
			connection = DriverManager.getConnection("jdbc:sqlite:" + datapath);
		}
	}

	/** Constructor */
	public DBManager(Connection connection) {
		// Uses the given connection as is, without loading the driver, copying the template or
		// running the update script.
		this.connection = connection;
	}

	/**
	 * Returns every game, newest first by time and then id, keyed by game number in query order.
	 * Both teams are read from the same row, using the column prefixes "1" and "2". Players and
	 * actions are not loaded here. A duplicate game number keeps the later row but stays at the
	 * first key's position.
	 */
	public Map<String, TGame> getGames() throws SQLException {
		Map<String, TGame> games = new LinkedHashMap<String, TGame>();

		Statement statement = connection.createStatement();
		ResultSet result = statement.executeQuery("SELECT * FROM ncGames ORDER BY time DESC, id DESC");
		while (result.next()) {
			TGame game = new TGame();
			game.loadFromDB(result);
			TTeam team = new TTeam();
			team.loadFromDB(result, "1");
			game.setTeam1(team);
			team = new TTeam();
			// Team 2 is attached before it is filled, which works because the game holds the same
			// object that loadFromDB then fills.
			game.setTeam2(team);
			team.loadFromDB(result, "2");
			games.put(game.getGameNumber(), game);
		}
		result.close();
		statement.close();
		return games;
	}

	/**
	 * Returns null when no game has this number. Otherwise it runs three reads: the game row, the
	 * players joined through the game id, and the ordered actions.
	 */
	public TGame loadGame(String gameNumber) throws SQLException {
		TGame game = null;
		PreparedStatement statement = connection.prepareStatement("SELECT * FROM ncGames WHERE game_number=?");
		statement.setString(1, gameNumber);
		ResultSet result = statement.executeQuery();
		if (result.next()) {
			game = new TGame();
			game.loadFromDB(result);
			TTeam team = new TTeam();
			team.loadFromDB(result, "1");
			game.setTeam1(team);
			team = new TTeam();
			game.setTeam2(team);
			team.loadFromDB(result, "2");
		}
		result.close();
		statement.close();
		if (game != null) {
			statement = connection.prepareStatement("SELECT P.* FROM ncPlayers P INNER JOIN ncGames G ON G.id=P.game_id WHERE G.game_number=?");
			statement.setString(1, gameNumber);
			result = statement.executeQuery();
			while (result.next()) {
				TPlayer player = new TPlayer();
				player.loadFromDB(result);
				// A team value of 1 goes to team 1, and any other value goes to team 2.
				if (result.getInt("team") == 1)
					game.getTeam1().getPlayers().add(player);
				else
					game.getTeam2().getPlayers().add(player);
			}
		}
		if (game != null) {
			game.setActions(getActions(gameNumber));
			// Follow-up links are built only after setActions, so they are resolved against the
			// freshly loaded list.
			game.linkFollowUpActions();
		}
		return game;
	}

	/**
	 * Events come back ordered by position and then by row id. TActionFactory picks the action
	 * subclass from the log_action text, and the action then reads its own columns.
	 */
	public List<TAction> getActions(String gameNumber) throws SQLException {
		List<TAction> actions = new Vector<TAction>();
		PreparedStatement statement = connection.prepareStatement("SELECT * FROM ncEvents WHERE game_id in (SELECT id from ncGames WHERE game_number=?) ORDER BY position, id");
		statement.setString(1, gameNumber);
		ResultSet result = statement.executeQuery();
		while (result.next()) {
			TAction action = TActionFactory.createAction(result.getString("log_action"));
			action.loadFromDB(result);
			// A stored quarter of 0 is read back as quarter 1.
			if (action.getQuarter() == 0)
				action.setQuarter(1);
			actions.add(action);
		}
		result.close();
		statement.close();
		return actions;
	}

	/**
	 * Inserts the game when its id is 0 and updates it otherwise. Both statements have 27
	 * placeholders in the same order, so one set of bindings serves both. The update never changes
	 * game_number. Players and TV player rows are always deleted and written again, followed by
	 * the boxscore, all in one transaction.
	 */
	public void saveGame(TGame game) throws SQLException {
		boolean isNew = game.getId() == 0;
		connection.setAutoCommit(false);
		try {
			PreparedStatement statement;
			if (game.getId() == 0)
				statement = connection.prepareStatement("INSERT INTO ncGames(time, current_time, place, field, referee1, referee2, referee3, commissioner, competition, spectators, tv, tv_channel, team1_fna_id, team1_name, team1_shortname, team1_color, team1_coach, team1_logo, team1_ass_coaches, team2_fna_id, team2_name, team2_shortname, team2_color, team2_coach, team2_logo, team2_ass_coaches, game_number)" +
						"VALUES(?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)");
			else
				statement = connection.prepareStatement("UPDATE ncGames SET " +
						"time=?, current_time=?, place=?, field=?, " +
						"referee1=?, referee2=?, referee3=?, commissioner=?, competition=?, spectators=?, " +
						"tv=?, tv_channel=?, " +
						"team1_fna_id=?, team1_name=?, team1_shortname=?, team1_color=?, team1_coach=?, team1_logo=?, team1_ass_coaches=?, " +
						"team2_fna_id=?, team2_name=?, team2_shortname=?, team2_color=?, team2_coach=?, team2_logo=?, team2_ass_coaches=? " +
						"WHERE id=?");
			game.saveToDB(statement);
			// Each team fills seven consecutive columns, from fna_id through ass_coaches: team 1
			// uses 13 to 19 and team 2 uses 20 to 26. This leaves 27 for the insert's game_number
			// or the update's WHERE id.
			game.getTeam1().saveToDB(statement, 13);
			game.getTeam2().saveToDB(statement, 20);
			if (game.getId() == 0)
				statement.setString(27, game.getGameNumber());
			else
				statement.setInt(27, game.getId());
			statement.execute();
			if (game.getId() == 0) {
				ResultSet result = statement.getGeneratedKeys();
				// The generated row id is written back into the game before the player rows are
				// inserted, because those rows reference it.
				game.setId(result.getInt(1));
				result.close();
			}
			// Because players are deleted and inserted again, every save gives them new row ids.
			// Those ids are stored with setDbId and used as player_id by saveBoxscore.
			statement = connection.prepareStatement("DELETE FROM ncPlayers WHERE game_id=?");
			statement.setInt(1, game.getId());
			statement.execute();
			// The TV player rows are rebuilt from the players' own names, so any TV names stored
			// earlier by saveTVSettings are replaced.
			statement = connection.prepareStatement("DELETE FROM ncTVPlayers WHERE game_id=?");
			statement.setInt(1, game.getId());
			statement.executeUpdate();
			statement = connection.prepareStatement("INSERT INTO ncPlayers(game_id, team, player_fna_id, shirt_number, name, surname, height, position, birth_date, club)VALUES(?, ?, ?, ?, ?, ?, ?, ?, ?, ?)");
			PreparedStatement statement2 = connection.prepareStatement("INSERT INTO ncTVPlayers(game_id, team, shirt_number, tv_name, tv_surname) VALUES(?, ?, ?, ?, ?)");
			// The game id and team number of the TV insert are bound once and kept across
			// executions. Only the team is switched to 2 before the second loop.
			statement2.setInt(1, game.getId());
			statement2.setInt(2, 1);
			for (TPlayer player : game.getTeam1().getPlayers()) {
				statement.setInt(1, game.getId());
				player.saveToDB(statement);
				statement.execute();
				ResultSet result = statement.getGeneratedKeys();
				player.setDbId(result.getInt(1));
				result.close();
				statement2.setInt(3, player.getShirtNumber());
				statement2.setString(4, player.getName());
				statement2.setString(5, player.getSurname());
				statement2.executeUpdate();
			}
			statement2.setInt(2, 2);
			for (TPlayer player : game.getTeam2().getPlayers()) {
				statement.setInt(1, game.getId());
				player.saveToDB(statement);
				statement.execute();
				ResultSet result = statement.getGeneratedKeys();
				player.setDbId(result.getInt(1));
				result.close();
				statement2.setInt(3, player.getShirtNumber());
				statement2.setString(4, player.getName());
				statement2.setString(5, player.getSurname());
				statement2.executeUpdate();
			}
			saveBoxscore(game);
			connection.commit();
		} catch (SQLException e) {
			connection.rollback();
			// After a failed insert the id is reset to 0 so a retry inserts again. Player ids set
			// during the failed attempt are not reset.
			if (isNew)
				game.setId(0);
			throw e;
		} finally {
			// Runs on success and on failure alike, restoring the auto-commit mode that the read
			// methods and the video event methods depend on.
			connection.setAutoCommit(true);
		}
	}

	/**
	 * Writes one action according to its type. A clock action updates only current_time of the
	 * game. A delete action removes the target event row. An edit action overwrites the target
	 * event row with the target action's fields. Any other action is inserted as a new event with
	 * deleted set to 0.
	 */
	public synchronized void saveAction(TGame game, TAction action) throws SQLException {
		connection.setAutoCommit(false);
		try {
			PreparedStatement statement;
			if (action.getActionType() == TActionFactory.TActionType.Clock) {
				statement = connection.prepareStatement("UPDATE ncGames SET current_time=? WHERE game_number=?");
				statement.setString(1, Constants.TIME_FORMAT.format(game.getCurrentTime()));
				statement.setString(2, game.getGameNumber());
				statement.executeUpdate();
			} else if (action.getActionType() == TActionFactory.TActionType.Delete) {
				statement = connection.prepareStatement("DELETE FROM ncEvents WHERE log_id=?");
				// The key format is "{" + 36-character upper-case UUID + "}", 38 characters in
				// total. loadVideoData relies on this when it strips the braces.
				statement.setString(1, "{" + ((TDeleteAction)action).getTargetId().toString().toUpperCase() + "}");
				statement.executeUpdate();
			} else if (action.getActionType() == TActionFactory.TActionType.Edit) {
				TEditAction modifyAction = (TEditAction)action;
				statement = connection.prepareStatement("UPDATE ncEvents SET deleted=?, game_id=?, log_id=?, follow_up_id=?, log_time=?, game_time=?, position=?, quarter=?, log_action=?, log_param_1=?, log_param_2=?, log_param_3=?, log_param_4=?, log_param_5=?, log_param_6=?, log_param_7=? WHERE log_id=?");
				statement.setInt(1, 0);
				statement.setInt(2, game.getId());
				// Placeholders 1 and 2 are bound here. The target action fills the event columns,
				// and placeholder 17 selects the row by the target's id.
				modifyAction.getTargetAction().saveToDB(statement);
				statement.setString(17, "{" + modifyAction.getTargetAction().getId().toString().toUpperCase() + "}");
				statement.executeUpdate();
			} else {
				statement = connection.prepareStatement("INSERT INTO ncEvents(deleted, game_id, log_id, follow_up_id, log_time, game_time, position, quarter, log_action, log_param_1, log_param_2, log_param_3, log_param_4, log_param_5, log_param_6, log_param_7)" +
						"VALUES(?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)");
				statement.setInt(1, 0);
				statement.setInt(2, game.getId());
				action.saveToDB(statement);
				statement.executeUpdate();
			}
			// The boxscore and game status are rewritten for every action except a clock action
			// that isImportant does not mark.
			if (action.getActionType() != TActionFactory.TActionType.Clock || ((TClockAction)action).isImportant())
				saveBoxscore(game);
			connection.commit();
		} catch (SQLException e) {
			connection.rollback();
			throw e;
		} finally {
			connection.setAutoCommit(true);
		}
	}

	/**
	 * Inserts all actions in one transaction and rewrites the boxscore once at the end. An empty
	 * list still rewrites the boxscore.
	 */
	public void saveMultipleActions(TGame game, List<TAction> actions) throws SQLException {
		connection.setAutoCommit(false);
		try {
			PreparedStatement statement = connection.prepareStatement("INSERT INTO ncEvents(deleted, game_id, log_id, follow_up_id, log_time, game_time, position, quarter, log_action, log_param_1, log_param_2, log_param_3, log_param_4, log_param_5, log_param_6, log_param_7)" +
					"VALUES(?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)");
			// The deleted flag and the game id stay bound for every execution; each action rebinds
			// only its own columns.
			statement.setInt(1, 0);
			statement.setInt(2, game.getId());
			for (TAction action : actions) {
				action.saveToDB(statement);
				statement.executeUpdate();
			}
			saveBoxscore(game);
			connection.commit();
		} catch (SQLException e) {
			connection.rollback();
			throw e;
		} finally {
			connection.setAutoCommit(true);
		}
	}

	/**
	 * Applies every edit in one transaction, using the same column layout as the edit branch of
	 * saveAction. Each element must be a TEditAction, because each one is cast without a check.
	 */
	public void saveMultipleEdits(TGame game, List<TAction> actions) throws SQLException {
		try {
			connection.setAutoCommit(false);
			PreparedStatement statement = connection.prepareStatement("UPDATE ncEvents SET deleted=?, game_id=?, log_id=?, follow_up_id=?, log_time=?, game_time=?, position=?, quarter=?, log_action=?, log_param_1=?, log_param_2=?, log_param_3=?, log_param_4=?, log_param_5=?, log_param_6=?, log_param_7=? WHERE log_id=?");
			statement.setInt(1, 0);
			statement.setInt(2, game.getId());
			for (TAction action : actions) {
				TEditAction editAction = (TEditAction)action;
				editAction.getTargetAction().saveToDB(statement);
				statement.setString(17, "{" + editAction.getTargetAction().getId().toString().toUpperCase() + "}");
				statement.executeUpdate();
			}
			saveBoxscore(game);
			connection.commit();
		} catch (SQLException e) {
			connection.rollback();
			throw e;
		} finally {
			connection.setAutoCommit(true);
		}
	}

	/**
	 * Deletes the events targeted by the actions in one transaction and then rewrites the
	 * boxscore. Each element must be a TDeleteAction.
	 */
	public void saveMultipleDeletes(TGame game, List<TAction> actions) throws SQLException {
		try {
			connection.setAutoCommit(false);
			PreparedStatement statement = connection.prepareStatement("DELETE FROM ncEvents WHERE log_id=?");
			for (TAction action : actions) {
				TDeleteAction deleteAction = (TDeleteAction)action;
				statement.setString(1, "{" + deleteAction.getTargetId().toString().toUpperCase() + "}");
				statement.executeUpdate();
			}
			saveBoxscore(game);
			connection.commit();
		} catch (SQLException e) {
			connection.rollback();
			throw e;
		} finally {
			connection.setAutoCommit(true);
		}
	}

	/**
	 * Removes the game's events, players, game row and boxscore rows by game id. All four deletes
	 * commit together or not at all.
	 */
	public void deleteGame(TGame game) throws SQLException {
		connection.setAutoCommit(false);
		try {
			PreparedStatement statement;
			statement = connection.prepareStatement("DELETE FROM ncEvents WHERE game_id=?");
			statement.setInt(1, game.getId());
			statement.executeUpdate();
			statement = connection.prepareStatement("DELETE FROM ncPlayers WHERE game_id=?");
			statement.setInt(1, game.getId());
			statement.executeUpdate();
			statement = connection.prepareStatement("DELETE FROM ncGames WHERE id=?");
			statement.setInt(1, game.getId());
			statement.executeUpdate();
			statement = connection.prepareStatement("DELETE FROM ncBoxscore WHERE game_id=?");
			statement.setInt(1, game.getId());
			statement.executeUpdate();
			connection.commit();
		} catch (SQLException e) {
			connection.rollback();
			throw e;
		} finally {
			connection.setAutoCommit(true);
		}
	}

	/**
	 * Builds a string from the stored game row, its players ordered by id and its events ordered
	 * by position and id, then returns the Utils.md5 result of that string. Because it reads
	 * stored rows, unsaved changes on the game object do not affect it. On an SQLException the
	 * trace is printed and the hash of the text gathered so far is returned.
	 */
	public String getChecksum(TGame game) {
		StringBuffer checksum = new StringBuffer();
		try {
			PreparedStatement statement = connection.prepareStatement("SELECT * FROM ncGames WHERE id=?");
			statement.setInt(1, game.getId());
			ResultSet result = statement.executeQuery();
			if (result.next()) {
				checksum.append(result.getString("game_number"));
				// A ":00" seconds suffix is appended to the stored time value.
				checksum.append(result.getString("time" ) + ":00");
				checksum.append(result.getString("place") != null ? result.getString("place") : "");
				checksum.append(result.getString("field") != null ?  result.getString("field") : "");
				// Columns read without a null check add the text "null" to the buffer when empty,
				// as StringBuffer.append does for a null String.
				checksum.append(result.getString("tv"));
				checksum.append(result.getString("referee1") != null ?  result.getString("referee1") : "");
				checksum.append(result.getString("referee2") != null ?  result.getString("referee2") : "");
				checksum.append(result.getString("referee3") != null ?  result.getString("referee3") : "");
				checksum.append(result.getString("commissioner") != null ?  result.getString("commissioner") : "");
				checksum.append(result.getString("competition") != null ?  result.getString("competition") : "");
				checksum.append(result.getString("team1_fna_id"));
				checksum.append(result.getString("team1_name"));
				checksum.append(result.getString("team1_shortname"));
				checksum.append(result.getString("team1_coach") != null ?  result.getString("team1_coach") : "");
				checksum.append(result.getString("team1_color") != null ?  result.getString("team1_color") : "");
				checksum.append(result.getString("team2_fna_id"));
				checksum.append(result.getString("team2_name"));
				checksum.append(result.getString("team2_shortname"));
				checksum.append(result.getString("team2_coach") != null ?  result.getString("team2_coach") : "");
				checksum.append(result.getString("team2_color") != null ?  result.getString("team2_color") : "");
			}
			result.close();

			statement = connection.prepareStatement("SELECT * FROM ncPlayers WHERE game_id=? ORDER BY id");
			statement.setInt(1, game.getId());
			result = statement.executeQuery();
			while (result.next()) {
				checksum.append(result.getString("player_fna_id"));
				checksum.append(result.getString("shirt_number"));
			}
			result.close();

			statement = connection.prepareStatement("SELECT * FROM ncEvents WHERE game_id=? ORDER BY position, id");
			statement.setInt(1, game.getId());
			result = statement.executeQuery();
			while (result.next()) {
				checksum.append(result.getString("log_id"));
				checksum.append(result.getString("follow_up_id") != null ? result.getString("follow_up_id") : "");
				checksum.append(result.getString("game_time"));
				checksum.append(result.getString("log_action"));
				// Null parameters are skipped without a separator, so parameter lists (null, "a")
				// and ("a", null) give the same text.
				for (int i = 1; i <= 7; i++) {
					String s = result.getString("log_param_" + i);
					if (s != null)
						checksum.append(s);
				}
			}
			result.close();
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return Utils.md5(checksum.toString());
	}

	/**
	 * Works inside the caller's transaction and never commits on its own. For each team it inserts
	 * one row per player keyed by the player's db id, then a team actions row with player_id -1
	 * and a totals row with player_id 0. For example, ten players per side give 24 rows.
	 */
	private void saveBoxscore(TGame game) throws SQLException {
		PreparedStatement statement;
		statement = connection.prepareStatement("DELETE FROM ncBoxscore WHERE game_id=?");
		statement.setInt(1, game.getId());
		statement.executeUpdate();
		statement = connection.prepareStatement("INSERT INTO ncBoxscore(game_id, team, player_id, _sta, _min, _in, _last_in, _p1m, _p1a, _p2m, _p2a, _p3m, _p3a, _ro, _rd, _rt, _as, _pf, _rf, _to, _st, _bs, _pts) VALUES(?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)");
		statement.setInt(1, game.getId());
		statement.setInt(2, 1);
		for (TPlayer player : game.getTeam1().getPlayers()) {
			statement.setInt(3, player.getDbId());
			player.getStatistics().saveToDB(statement);
			statement.executeUpdate();
		}
		statement.setInt(3, -1);
		game.getTeam1().getTeamActions().saveToDB(statement);
		statement.executeUpdate();
		statement.setInt(3, 0);
		game.getTeam1().getTotalStatistics().saveToDB(statement);
		statement.executeUpdate();

		statement.setInt(1, game.getId());
		statement.setInt(2, 2);
		for (TPlayer player : game.getTeam2().getPlayers()) {
			statement.setInt(3, player.getDbId());
			player.getStatistics().saveToDB(statement);
			statement.executeUpdate();
		}
		statement.setInt(3, -1);
		game.getTeam2().getTeamActions().saveToDB(statement);
		statement.executeUpdate();
		statement.setInt(3, 0);
		game.getTeam2().getTotalStatistics().saveToDB(statement);
		statement.executeUpdate();

		// Game status keeps one row per game, which is replaced on every call.
		statement = connection.prepareStatement("DELETE FROM ncGameStatus WHERE game_id=?");
		statement.setInt(1, game.getId());
		statement.executeUpdate();
		statement = connection.prepareStatement("INSERT INTO ncGameStatus(game_id, team1_fouls, team2_fouls, team1_timeouts, team2_timeouts) VALUES(?, ?, ?, ?, ?)");
		statement.setInt(1, game.getId());
		// Team fouls are capped at 5, so 7 fouls are stored as 5.
		statement.setInt(2, Math.min(game.getTeam1().getTeamFouls(), 5));
		statement.setInt(3, Math.min(game.getTeam2().getTeamFouls(), 5));
		// Remaining timeouts are the number allowed for the current quarter minus those used,
		// never below zero. For example, 2 allowed and 3 used store 0.
		statement.setInt(4, Math.max(0, Utils.possibleTimeouts(game.getCurrentQuarter()) - game.getTeam1().getTimeouts()));
		statement.setInt(5, Math.max(0, Utils.possibleTimeouts(game.getCurrentQuarter()) - game.getTeam2().getTimeouts()));
		statement.executeUpdate();
	}

	/**
	 * Returns null when no ncTVGames row exists. Player names are then ignored even if ncTVPlayers
	 * has rows, which saveGame writes without creating a game row.
	 */
	public TTVSettings loadTVSettings(TGame game) throws SQLException {
		TTVSettings tvSettings = null;
		PreparedStatement statement = connection.prepareStatement("SELECT * FROM ncTVGames WHERE game_id=?");
		statement.setInt(1, game.getId());
		ResultSet result = statement.executeQuery();
		if (result.next()) {
			tvSettings = new TTVSettings();
			tvSettings.loadFromDB(result);
		}
		result.close();
		statement.close();
		if (tvSettings != null) {
			statement = connection.prepareStatement("SELECT * FROM ncTVPlayers WHERE game_id=?");
			statement.setInt(1, game.getId());
			result = statement.executeQuery();
			while (result.next())
				tvSettings.loadPlayerFromDB(result);
			result.close();
			statement.close();
		}
		return tvSettings;
	}

	/**
	 * Replaces the TV game row and all TV player rows of the game in one transaction. The new
	 * values come from the settings' two player maps.
	 */
	public void saveTVSettings(TGame game, TTVSettings tvSettings) throws SQLException {
		connection.setAutoCommit(false);
		try {
			PreparedStatement statement;
			statement = connection.prepareStatement("DELETE FROM ncTVGames WHERE game_id=?");
			statement.setInt(1, game.getId());
			statement.executeUpdate();
			statement = connection.prepareStatement("DELETE FROM ncTVPlayers WHERE game_id=?");
			statement.setInt(1, game.getId());
			statement.executeUpdate();

			statement = connection.prepareStatement("INSERT INTO ncTVGames(game_id, active, server, port, download_data, team1_tvname, team2_tvname) VALUES(?, ?, ?, ?, ?, ?, ?)");
			statement.setInt(1, game.getId());
			tvSettings.saveToDB(statement);
			statement.executeUpdate();
			PreparedStatement statement2 = connection.prepareStatement("INSERT INTO ncTVPlayers(game_id, team, shirt_number, tv_name, tv_surname) VALUES(?, ?, ?, ?, ?)");
			statement2.setInt(1, game.getId());
			statement2.setInt(2, 1);
			for (TTVSettings.TTVPlayer player : tvSettings.getPlayers1().values()) {
				statement2.setInt(3, player.getShirtNumber());
				statement2.setString(4, player.getName());
				statement2.setString(5, player.getSurname());
				statement2.executeUpdate();
			}
			statement2.setInt(2, 2);
			for (TTVSettings.TTVPlayer player : tvSettings.getPlayers2().values()) {
				statement2.setInt(3, player.getShirtNumber());
				statement2.setString(4, player.getName());
				statement2.setString(5, player.getSurname());
				statement2.executeUpdate();
			}
			connection.commit();
		} catch (SQLException e) {
			connection.rollback();
			throw e;
		} finally {
			connection.setAutoCommit(true);
		}
	}

	/**
	 * Returns null when the game has no video file row. Event adjustments are matched to actions
	 * through game.findAction, so the game's actions must already be loaded, for example by
	 * loadGame.
	 */
	public TVideoData loadVideoData(TGame game) throws SQLException {
		TVideoData videoData = null;
		PreparedStatement statement = connection.prepareStatement("SELECT * FROM ncVideoFiles WHERE game_id=?");
		statement.setInt(1, game.getId());
		ResultSet result = statement.executeQuery();
		if (result.next()) {
			videoData = new TVideoData();
			videoData.loadFromDB(result);
		}
		result.close();
		statement.close();
		if (videoData != null) {
			statement = connection.prepareStatement("SELECT V.adjustment, E.log_id FROM ncVideoEvents V INNER JOIN ncEvents E ON V.event_id=E.id WHERE E.game_id=?");
			statement.setInt(1, game.getId());
			result = statement.executeQuery();
			while (result.next()) {
				String id = result.getString("log_id");
				int adjustment = result.getInt("adjustment");
				// substring(1, 37) drops the surrounding braces and leaves the 36-character UUID;
				// UUID.fromString accepts its upper-case digits.
				videoData.addEvent(game.findAction(UUID.fromString(id.substring(1, 37))), adjustment);
			}
			result.close();
			statement.close();
		}
		return videoData;
	}

	/**
	 * Replaces only the video file row. Per-event adjustments in ncVideoEvents are kept and are
	 * managed by addVideoEvent and deleteVideoEvent.
	 */
	public void saveVideoData(TGame game, TVideoData videoData) throws SQLException {
		connection.setAutoCommit(false);
		try {
			PreparedStatement statement;
			statement = connection.prepareStatement("DELETE FROM ncVideoFiles WHERE game_id=?");
			statement.setInt(1, game.getId());
			statement.executeUpdate();
			statement = connection.prepareStatement("INSERT INTO ncVideoFiles(game_id, file_name, start_point, halftime_point) VALUES(?, ?, ?, ?)");
			statement.setInt(1, game.getId());
			videoData.saveToDB(statement);
			statement.executeUpdate();
			connection.commit();
		} catch (SQLException e) {
			connection.rollback();
			throw e;
		} finally {
			connection.setAutoCommit(true);
		}
	}

	/**
	 * Runs in auto-commit mode without its own transaction. The event row id is found through the
	 * action's braced log_id.
	 */
	public void deleteVideoEvent(TAction action) throws SQLException {
		PreparedStatement statement = connection.prepareStatement("DELETE FROM ncVideoEvents WHERE event_id=(SELECT id FROM ncEvents WHERE log_id=?)");
		statement.setString(1, "{" + action.getId().toString().toUpperCase() + "}");
		statement.executeUpdate();
	}

	public void addVideoEvent(TAction action, int adjustment) throws SQLException {
		// INSERT ... SELECT adds no row and raises no error when no event has this log_id, for
		// example when the action has not been saved yet.
		PreparedStatement statement = connection.prepareStatement("INSERT INTO ncVideoEvents(event_id, adjustment) SELECT id, ? FROM ncEvents WHERE log_id=?");
		statement.setInt(1, adjustment);
		statement.setString(2, "{" + action.getId().toString().toUpperCase() + "}");
		statement.executeUpdate();
	}
}
