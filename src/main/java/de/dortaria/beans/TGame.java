/*
 * Holds one game's match details, its two teams and the ordered list of recorded actions, and
 * derives every box-score figure by replaying those actions through processAction. New play
 * actions go through addAction, which gives them the next position, applies them at once and
 * stores them; delete and edit actions, setActions and calculateStatistics instead wipe all team
 * and player counters and replay the whole list in order. Player statistics keys such as "IN",
 * "LAST_IN" and "MIN" are state shared between substitution handling, clock actions and the final
 * minute top-up. Match details are read and written through JDBC rows and XML elements, and
 * quarter scores are rebuilt from the action list on every call.
 */
package de.dortaria.beans;

import de.dortaria.actions.TAction;
import de.dortaria.actions.TActionFactory.TActionType;
import de.dortaria.actions.TDeleteAction;
import de.dortaria.actions.TFoulAction;
import de.dortaria.actions.TFoulAction.TFoulType;
import de.dortaria.actions.TFreeThrowAction;
import de.dortaria.actions.TFreeThrowAction.TFreeThrowMade;
import de.dortaria.actions.TQuarterAction;
import de.dortaria.actions.TReboundAction;
import de.dortaria.actions.TReboundAction.TReboundType;
import de.dortaria.actions.TShotAction;
import de.dortaria.actions.TShotAction.TShotMade;
import de.dortaria.actions.TSubstitutionAction;
import de.dortaria.netcasting.Constants;
import de.dortaria.netcasting.Utils;

import java.io.Serializable;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.UUID;
import java.util.Vector;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

@SuppressWarnings("serial")
public class TGame implements Serializable
{
	/**
	 * Only the getter and setter touch this; the constructor starts every game as Local.
	 */
	public enum TGameStatus {Local, Online, Both};
	
	private int id = 0;
	private String gameNumber;
	private String field;
	private String place;
	private String referee1;
	private String referee2;
	private String referee3;
	private String commissioner;
	private String competition;
	private int spectators = 0;
	/**
	 * Only loadFromXml limits this to 0..3; the database load and the setter take any int.
	 */
	private int tv;
	private Date gameDate;
	private String tvChannel;
	/**
	 * Game clock parsed with TIME_FORMAT; player minutes are computed from it in seconds via
	 * Utils.dateToSecs.
	 */
	private Date currentTime;
	/**
	 * 0 means no quarter has started; calculateStatistics resets it to 0 before replaying actions.
	 */
	private int currentQuarter = 0;
	private boolean quarterEnded;
	private boolean gameEnded = false;
	private TGameStatus status;

	private TTeam team1;
	private TTeam team2;
	
	/**
	 * Replayed in list order, so order decides substitution minutes and quarter attribution.
	 */
	private List<TAction> actions;
	
	/**
	 * Empty teams are created so team getters return objects before any load.
	 */
	public TGame () {
		quarterEnded = true;
		status = TGameStatus.Local;
		actions = new Vector<TAction> ();
		setCurrentTime("00:00:00");
		setGameDate(new Date());
		setTeam1(new TTeam ());
		setTeam2(new TTeam ());
	}
	
	/**
	 * True when at least one team carries a positive database id; two fresh teams with id 0 give
	 * false.
	 */
	public boolean isOfficial () {
		return getTeam1().getId() > 0 || getTeam2().getId() > 0;
	}
	
	/**
	 * Negative secs move the clock back; nothing clamps the result.
	 */
	public void addCurrentTime (int secs) {
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(getCurrentTime());
		calendar.add(Calendar.SECOND, secs);
		setCurrentTime (calendar.getTime());
	}
	
	/**
	 * Reads only match details; teams and actions are not loaded here.
	 */
	public void loadFromDB (ResultSet rs) throws SQLException {
		setId(rs.getInt("id"));
		setGameNumber(rs.getString("game_number"));
		setCompetition(rs.getString("competition"));
		setCommissioner(rs.getString("commissioner"));
		// The time column is tried first as date-time, then as date only; if neither parses,
		// gameDate becomes null.
		try {
			gameDate = Constants.DB_DATE_TIME_FORMAT.parse(rs.getString("time"));
		} catch (ParseException e) {
			try {
				gameDate = Constants.DB_DATE_FORMAT.parse(rs.getString("time"));
			} catch (ParseException ee) {
				gameDate = null;
			}
		}
		setPlace(rs.getString("place"));
		setField(rs.getString("field"));
		setReferee1(rs.getString("referee1"));
		setReferee2(rs.getString("referee2"));
		setReferee3(rs.getString("referee3"));
		
		// Goes through the String setter, so an unparsable value becomes the current wall-clock
		// moment rather than zero.
		setCurrentTime(rs.getString("current_time"));
		setSpectators(rs.getInt("spectators"));
		setTvChannel(rs.getString("tv_channel"));
		setTv(rs.getInt("tv"));
	}
	
	/**
	 * Binds parameters 1 to 12 in a fixed order that the caller's SQL must match; id and game
	 * number are not bound.
	 */
	public void saveToDB (PreparedStatement stmt) throws SQLException {
		stmt.setString(1, Constants.DB_DATE_TIME_FORMAT.format(getGameDate()));
		stmt.setString(2, Constants.TIME_FORMAT.format(getCurrentTime()));
		stmt.setString(3, getPlace());
		stmt.setString(4, getField());
		
		stmt.setString(5, getReferee1());
		stmt.setString(6, getReferee2());
		stmt.setString(7, getReferee3());
		stmt.setString(8, getCommissioner());
		
		stmt.setString(9, getCompetition());
		stmt.setInt(10, getSpectators());
		stmt.setInt(11, getTv());
		stmt.setString(12, getTvChannel());
	}
	
	/**
	 * Null optional fields are left out as attributes, so loadFromXml keeps its current values for
	 * them; the two team elements follow in order, which loadFromXml relies on.
	 */
	public Element saveToXml (Document doc) {
		Element matchInfo = doc.createElement("MATCHINFO");
		matchInfo.setAttribute("Time", Constants.DB_DATE_TIME_FORMAT.format(getGameDate()));
		matchInfo.setAttribute("GameNumber", getGameNumber());
		if (place != null) matchInfo.setAttribute("Place", getPlace());
		if (field != null) matchInfo.setAttribute("Field", getField());
		if (referee1 != null) matchInfo.setAttribute("Referee1", getReferee1());
		if (referee2 != null) matchInfo.setAttribute("Referee2", getReferee2());
		if (referee3 != null) matchInfo.setAttribute("Referee3", getReferee3());
		if (commissioner != null) matchInfo.setAttribute("Commissioner", getCommissioner());
		if (competition != null) matchInfo.setAttribute("Competition", getCompetition());
		matchInfo.setAttribute("Spectators", String.valueOf(getSpectators()));
		matchInfo.setAttribute("TV", String.valueOf(getTv()));
		matchInfo.setAttribute("CurrentGameTime", Constants.TIME_FORMAT.format(getCurrentTime()));
		if (getTvChannel() != null) matchInfo.setAttribute("TVChannel", getTvChannel());
		
		matchInfo.appendChild(getTeam1().saveToXml(doc));
		matchInfo.appendChild(getTeam2().saveToXml(doc));
		
		return matchInfo;
	}
	
	/**
	 * Quarter elements are numbered from 1 in the order getQuarterScores returns them.
	 */
	public Element saveStatisticsToXml (Document doc) {
		Element boxScore = doc.createElement("BOXSCORE");
		boxScore.setAttribute("Spectators", String.valueOf(getSpectators()));
		boxScore.setAttribute("TV", String.valueOf(getTv()));
		
		boxScore.appendChild(getTeam1().saveStatisticsToXml(doc));
		boxScore.appendChild(getTeam2().saveStatisticsToXml(doc));
		
		Element quarters = doc.createElement("QUARTERS");
		boxScore.appendChild(quarters);
		
		int q = 0;
		List<TScore> scores = getQuarterScores();
		for (TScore s : scores) {
			Element quarter = doc.createElement("QUARTER");
			quarter.setAttribute("number", String.valueOf(++q));
			quarter.setAttribute("scoreA", String.valueOf(s.getScoreA()));
			quarter.setAttribute("scoreB", String.valueOf(s.getScoreB()));
			quarters.appendChild(quarter);
		}
		
		return boxScore;
	}
	
	/**
	 * Missing optional attributes leave the existing field values untouched rather than clearing
	 * them.
	 */
	public void loadFromXml (Element xml) throws ParseException {
		gameNumber = xml.getAttribute("GameNumber");
		
		if (xml.hasAttribute("Place"))
			place = xml.getAttribute("Place");
		if (xml.hasAttribute("Field"))
			field = xml.getAttribute("Field");
		if (xml.hasAttribute("Referee1"))
			referee1 = xml.getAttribute("Referee1");
		if (xml.hasAttribute("Referee2"))
			referee2 = xml.getAttribute("Referee2");
		if (xml.hasAttribute("Referee3"))
			referee3 = xml.getAttribute("Referee3");
		if (xml.hasAttribute("Commissioner"))
			commissioner = xml.getAttribute("Commissioner");
		if (xml.hasAttribute("Competition"))
			competition = xml.getAttribute("Competition");
		// Unparsable counts use the fallback 0 passed to tryParseInt.
		spectators = Utils.tryParseInt(xml.getAttribute("Spectators"), 0);
		tv = Utils.tryParseInt(xml.getAttribute("TV"), 0);
		// An out-of-range value such as 5 is stored as 0.
		if (tv < 0 || tv > 3)
			tv = 0;
		tvChannel = xml.hasAttribute("TVChannel") ? xml.getAttribute("TVChannel") : null;
		// A missing or unparsable Time sets the game date to now.
		try {
			gameDate = Constants.DB_DATE_TIME_FORMAT.parse(xml.getAttribute("Time"));
		} catch (Exception e) {
			gameDate = new Date ();
		}
		try {
			currentTime = Constants.TIME_FORMAT.parse(xml.getAttribute("CurrentGameTime"));
		} catch (Exception e) {
			setCurrentTime("00:00:00");
		}
		// Only element children count, so whitespace text is skipped; the first goes to team1 with
		// index 1, the second to team2 with index 2, and any further ones only raise the count.
		int i = 0;
		for (int n = 0; n < xml.getChildNodes().getLength(); n++) {
			Node node = xml.getChildNodes().item(n);
			if (node.getNodeType() == Node.ELEMENT_NODE) {
				if (++i == 1) {
					team1.loadFromXml((Element) node, i);
				} else if (i == 2) {
					team2.loadFromXml((Element) node, i);
				}
			}
		}
		// Three teams give i = 3 and fail too; fields set above stay changed when this is thrown.
		if (i != 2)
			throw new ParseException ("Failed to parse XML file - wrong number of team", i);
	}
	
	/**
	 * Walks the actions once, keeping a local quarter number that shadows the field and starts at
	 * 1; a Quarter action moves it, with values below 1 raised to 1.
	 */
	public List<TScore> getQuarterScores () {
		List<TScore> scores = new ArrayList<TScore> ();
		int currentQuarter = 1;
		
		for (TAction action : getActions()) {
			if (action.getActionType() == TActionType.Quarter) {
				currentQuarter = ((TQuarterAction) action).getQuarter();
				if (currentQuarter < 1)
					currentQuarter = 1;
			}
			
			// Pads the list so the current quarter has an entry; a Quarter action for 3 after
			// quarter 1 also creates an empty quarter 2, and an empty action list yields an empty
			// list.
			for (int i = scores.size(); i < currentQuarter; i++)
				scores.add(new TScore ());
			
			// Only made shots and made free throws score; teams other than 1 or 2 are ignored.
			if (action.getActionType() == TActionType.Shot) {
				TShotAction shotAction = (TShotAction) action;
				if (shotAction.getTeam() == 1) {
					if (shotAction.getMade() == TShotMade.Made)
						scores.get(currentQuarter-1).incScoreA(shotAction.getPoints());
				} else if (shotAction.getTeam() == 2) {
					if (shotAction.getMade() == TShotMade.Made)
						scores.get(currentQuarter-1).incScoreB(shotAction.getPoints());				
				}
			} else if (action.getActionType() == TActionType.FreeThrow) {
				TFreeThrowAction ftAction = (TFreeThrowAction) action;
				if (ftAction.getTeam() == 1) {
					if (ftAction.getMade() == TFreeThrowMade.Made)
						scores.get(currentQuarter-1).incScoreA(1);
				} else if (ftAction.getTeam() == 2) {
					if (ftAction.getMade() == TFreeThrowMade.Made)
						scores.get(currentQuarter-1).incScoreB(1);				
				}
			}
		}
		
		return scores;
	}
	
	/**
	 * Returns null for a team other than 1 or 2 or an unknown shirt; with duplicate shirt numbers
	 * the last matching player wins.
	 */
	public TPlayer findPlayer (int team, int shirtNumber) {
		TPlayer player = null;
		TTeam teamObj = null;
		if (team == 1)
			teamObj = team1;
		else if (team == 2)
			teamObj = team2;
		
		if (teamObj != null) {
			for (TPlayer p : teamObj.getPlayers()) {
				if (p.getShirtNumber() == shirtNumber)
					player = p;
			}
		}
		return player;
	}
	
	/**
	 * Links every follow-up action to its parent. Runs after the full list is loaded, so a
	 * follow-up may point to an action later in the list.
	 */
	public void linkFollowUpActions() {
		for (TAction action : actions)
			if (action.getFollowUpId() != null)
				action.setParentAction(findAction(action.getFollowUpId()));
	}

	/**
	 * actionId must be non-null because equals is called on it; the first action with that id is
	 * returned, or null if none.
	 */
	public TAction findAction (UUID actionId) {
		for (TAction action : actions) {
			if (actionId.equals(action.getId()))
				return action;
		}
		return null;
	}
	
	/**
	 * Unlike findPlayer, any team other than 1 maps to team2; a shirt number with no player falls
	 * back to the team's own action statistics, so fouls or turnovers without a player still land
	 * somewhere.
	 */
	public TStatistics getStats (int team, int shirtNumber) {
		TStatistics e = null;
		TTeam teamObj = null;
		if (team == 1)
			teamObj = team1;
		else
			teamObj = team2;
		if (teamObj != null) {
			for (TPlayer p : teamObj.getPlayers()) {
				if (p.getShirtNumber() == shirtNumber)
					e = p.getStatistics();
			}
			if (e == null)
				e = teamObj.getTeamActions();
		}
		return e;
	}
	
	/**
	 * Adjusts "IND" for every on-court player ("IN" == 1) in both teams; when team 1 scores 3, its
	 * on-court players get +3 and team 2's get -3, chosen by each player's own team number.
	 */
	private void addIndicator (int team, int dif) {
		for (TPlayer player : team1.getPlayers()) 
			if (player.getStatistics().get("IN") == 1)
				player.getStatistics().inc("IND", player.getTeam() == team ? dif : -dif);
		
		for (TPlayer player : team2.getPlayers()) 
			if (player.getStatistics().get("IN") == 1) 
				player.getStatistics().inc("IND", player.getTeam() == team ? dif : -dif);
	}
	
	/**
	 * Increments the actor's statistics and the team total for one action; calculateStatistics and
	 * addAction are its only callers here.
	 */
	public void processAction (TAction action) {
		TStatistics stats = getStats (action.getTeam(), action.getPlayer());
		// Any team number other than 1 is charged to team2.
		TTeam team = action.getTeam() == 1 ? team1 : team2, otherTeam;
		TStatistics total = team.getTotalStatistics(), otherTeamTotal = null;
		TConfiguration conf = TConfiguration.getInstance();
		switch (action.getActionType()) {
		case Shot:
			// Only 3-point shots count as threes; every other shot, whatever its point value, is
			// counted as a two-point attempt.
			if (((TShotAction) action).getPoints() == 3) {
				stats.inc("P3A");
				total.inc("P3A");
				if (((TShotAction) action).getMade() == TShotMade.Made) {
					stats.inc("P3M");
					total.inc("P3M");
					stats.inc("PTS", 3);
					total.inc("PTS", 3);
					addIndicator (action.getTeam(), 3);
				}
			} else {
				stats.inc("P2A");
				total.inc("P2A");
				if (((TShotAction) action).getMade() == TShotMade.Made) {
					stats.inc("P2M");
					total.inc("P2M");
					stats.inc("PTS", 2);
					total.inc("PTS", 2);
					addIndicator (action.getTeam(), 2);
				}
			}
			// A blocked shot adds "BR" on top of the attempt already counted above.
			if (((TShotAction) action).getMade() == TShotMade.Blocked) {
				stats.inc("BR");
				total.inc("BR");
			}
			break;
		case FreeThrow:
			stats.inc("P1A");
			total.inc("P1A");
			if (((TFreeThrowAction) action).getMade() == TFreeThrowMade.Made) {
				stats.inc("P1M");
				total.inc("P1M");
				stats.inc("PTS");
				total.inc("PTS");
				addIndicator (action.getTeam(), 1);
			}
			break;
		case Steal:
			stats.inc("ST");
			total.inc("ST");
			break;
		case Turnover:
			stats.inc("TO");
			total.inc("TO");
			break;
		case Foul:
			TFoulAction foulAction = (TFoulAction) action;
			// 3 - team picks the opponent: 1 gives 2 and 2 gives 1.
			TStatistics recv = getStats (3 - action.getTeam(), foulAction.getPlayerReceived());
			otherTeam = action.getTeam() == 1 ? team2 : team1;
			otherTeamTotal = otherTeam.getTotalStatistics();
			stats.inc("PF"); // personal foul
			total.inc("PF");
			// A received foul is counted only when a receiving player number above 0 is given.
			if (foulAction.getPlayerReceived() > 0) {
				recv.inc("RF"); // received foul
				otherTeamTotal.inc("RF");
			}
			// Disqualifying fouls never add a team foul; a technical adds one only when charged to
			// a player number above 0 who is on court, so a technical on a bench player does not.
			if (foulAction.getType() != TFoulType.Disqualifying &&
					(foulAction.getType() != TFoulType.Technical || (foulAction.getPlayer() > 0 && stats.get("IN") == 1))) 
				team.setTeamFouls(team.getTeamFouls()+1);
			break;
		case Assist:
			stats.inc("AS");
			total.inc("AS");
			break;
		case Block:
			stats.inc("BS");
			total.inc("BS");
			break;
		case Rebound:
			if (((TReboundAction) action).getType() == TReboundType.Defensive) {
				stats.inc ("RD");
				total.inc ("RD");
			} else {
				stats.inc ("RO");
				total.inc ("RO");
			}
			break;
		case Substitution:
			// The action's own player is the one going out and playerIn the one coming in; a
			// player in from 120 s and out at 300 s gains 180 in "MIN".
			TStatistics statsIn = getStats(action.getTeam(), ((TSubstitutionAction) action).getPlayerIn());
			if (stats != null) {
				if (stats.get("IN") == 1)
					stats.inc("MIN", Utils.dateToSecs(action.getGameTime()) - stats.get("LAST_IN"));
				stats.set("IN", 0);
				// Substitutions at game time 0 set the starting lineup: the outgoing player loses
				// "STA" and the incoming one gets it.
				if (Utils.dateToSecs(action.getGameTime()) == 0)
					stats.set("STA", 0);
			}
			if (statsIn != null) {
				statsIn.set("IN", 1);
				statsIn.set("LAST_IN", Utils.dateToSecs(action.getGameTime()));
				if (Utils.dateToSecs(action.getGameTime()) == 0)
					statsIn.set("STA", 1);
			}
			break;
		// Teams other than 1 or 2 are ignored here, unlike the other cases.
		case Timeout:
			if (action.getTeam() == 1)
				team1.setTimeouts(team1.getTimeouts()+1);
			else if (action.getTeam() == 2)
				team2.setTimeouts(team2.getTimeouts()+1);
			break;
		case Quarter:
			switch (((TQuarterAction) action).getType()) {
			case StartQuarter:
				setCurrentQuarter(((TQuarterAction) action).getQuarter());
				setQuarterEnded(false);
				break; 
			case StartGame:
				setCurrentQuarter(1);
				setQuarterEnded(false);
				break; 
			case EndQuarter:
				setQuarterEnded(true);
				// With 4 configured quarters, timeouts reset after quarter 2 (4/2) and after
				// quarter 4 or any later period.
				if (getCurrentQuarter() >= conf.getInt("quarters") || getCurrentQuarter() == conf.getInt("quarters")/2) {
					team1.setTimeouts(0);
					team2.setTimeouts(0);
				}
				break;
			case EndGame:
				setGameEnded(true);
				break;
			}
			// Runs for every quarter action type; with 4 quarters, team fouls reset during
			// quarters 1 to 3 but carry on from quarter 4 onward.
			if (getCurrentQuarter() < conf.getInt("quarters")) {
				team1.setTeamFouls(0);
				team2.setTeamFouls(0);
			}
			break;
		}
	}
	
	/**
	 * Rebuilds all derived state from the action list: resets clock flags and counters, replays
	 * every action, then tops up minutes for players still on court up to the current game time.
	 */
	public void calculateStatistics () {
		setCurrentQuarter(0);
		setGameEnded(false);
		setQuarterEnded(true);
		// Both teams' team actions, totals, timeouts and fouls are cleared first, otherwise the
		// replay would add on top of old values.
		team1.getTeamActions().clear();
		team1.getTotalStatistics().clear();
		team1.setTimeouts(0);
		team1.setTeamFouls(0);
		for (TPlayer player : team1.getPlayers())
			player.getStatistics().clear();
		team2.getTeamActions().clear();
		team2.getTotalStatistics().clear();
		team2.setTimeouts(0);
		team2.setTeamFouls(0);
		for (TPlayer player : team2.getPlayers()) 
			player.getStatistics().clear();
		
		for (TAction action : actions) 
			processAction(action);
		
		// Players still "IN" after the replay have not had a closing substitution, so their time
		// since "LAST_IN" is added here.
		for (TPlayer player : team1.getPlayers()) {
			if (player.getStatistics().get("IN") == 1) {
				player.getStatistics().inc("MIN", Utils.dateToSecs(currentTime) - player.getStatistics().get("LAST_IN"));
				player.getStatistics().set("LAST_IN", Utils.dateToSecs(currentTime));				
			}
		}
		for (TPlayer player : team2.getPlayers()) {
			if (player.getStatistics().get("IN") == 1) {
				player.getStatistics().inc("MIN", Utils.dateToSecs(currentTime) - player.getStatistics().get("LAST_IN"));
				player.getStatistics().set("LAST_IN", Utils.dateToSecs(currentTime));				
			}
		}

		// keep the current time from passing the start of the next quarter
		int startQuarterTime = Utils.getQuarterStartTime(getCurrentQuarter()+1);
		if (Utils.dateToSecs(getCurrentTime()) > startQuarterTime)
			setCurrentTime(Utils.secsToDate(startQuarterTime));
	}
	
	/**
	 * Clock, Delete and Edit actions are handled here but never stored; every other action is
	 * applied and appended.
	 */
	public void addAction (TAction action) {
		if (action.getActionType() == TActionType.Clock) {
			// stats update
			for (TPlayer player : team1.getPlayers()) {
				if (player.getStatistics().get("IN") == 1) {
					player.getStatistics().inc("MIN", Utils.dateToSecs(currentTime) - player.getStatistics().get("LAST_IN"));
					player.getStatistics().set("LAST_IN", Utils.dateToSecs(currentTime));				
				}
			}
			for (TPlayer player : team2.getPlayers()) {
				if (player.getStatistics().get("IN") == 1) {
					player.getStatistics().inc("MIN", Utils.dateToSecs(currentTime) - player.getStatistics().get("LAST_IN"));
					player.getStatistics().set("LAST_IN", Utils.dateToSecs(currentTime));				
				}
			}
		} else if (action.getActionType() == TActionType.Delete) {
			Iterator<TAction> actionIterator = actions.iterator();
			while (actionIterator.hasNext()) {
				TAction act = actionIterator.next();
				// Every stored action with the target id is removed, and each one is dropped from
				// its parent's child list so the parent no longer points to it.
				if (act.getId().equals(((TDeleteAction) action).getTargetId())) {
					actionIterator.remove();
					// remove parent link if it exists
					if (act.getParentAction() != null) {
						act.getParentAction().getChildActions().remove(act);
					}
				}
			}
			// Counters can't be undone per action, so a deletion triggers a full replay.
			calculateStatistics();
		} else if (action.getActionType() == TActionType.Edit) {
			// An edit only replays the stored list, so the change must already be in that list.
			calculateStatistics ();
		} else {
			if (actions.size() > 0) {
				// Seeds max with the last position, then scans all, so out-of-order positions 1,
				// 5, 3 give the new action position 6; the first action keeps its own position.
				int max = actions.get(actions.size()-1).getPosition();
				for (TAction a : actions) 
					if (a.getPosition() > max)
						max = a.getPosition();
				action.setPosition(max+1);
			}
			// Statistics are updated before the append.
			processAction(action);
			actions.add(action);
		}
	}
	
	/**
	 * Compares match details, both teams and all actions pairwise in order; id, status, game
	 * clock, quarter and end flags are not compared.
	 */
	public boolean equals (Object o) {
		if (!(o instanceof TGame))
			return false;
		TGame game = (TGame) o;
		boolean equal = Utils.objectsEquals(gameNumber, game.getGameNumber()) &&
			Utils.objectsEquals(competition, game.getCompetition()) &&
			Utils.objectsEquals(place, game.getPlace()) &&
			Utils.objectsEquals(field, game.getField()) &&
			Utils.objectsEquals(gameDate, game.getGameDate()) &&
			spectators == game.getSpectators() &&
			Utils.objectsEquals(commissioner, game.getCommissioner()) &&
			Utils.objectsEquals(referee1, game.getReferee1()) &&
			Utils.objectsEquals(referee2, game.getReferee2()) &&
			Utils.objectsEquals(referee3, game.getReferee3()) &&
			tv == game.getTv() &&
			Utils.objectsEquals(tvChannel, game.getTvChannel()) &&
			team1.equals(game.getTeam1()) &&
			team2.equals(game.getTeam2()) &&
			actions.size() == game.getActions().size();
		if (equal)
			for (int i = 0; i < actions.size() && equal; i++)
				equal = equal && actions.get(i).equals(game.getActions().get(i));
		return equal;
	}

	public String getGameNumber() {
		return gameNumber;
	}

	public void setGameNumber(String gameNumber) {
		this.gameNumber = gameNumber;
	}

	public String getField() {
		return field;
	}

	public void setField(String field) {
		this.field = field;
	}

	public String getPlace() {
		return place;
	}

	public void setPlace(String place) {
		this.place = place;
	}

	public String getReferee1() {
		return referee1;
	}

	public void setReferee1(String referee1) {
		this.referee1 = referee1;
	}

	public String getReferee2() {
		return referee2;
	}

	public void setReferee2(String referee2) {
		this.referee2 = referee2;
	}

	public String getReferee3() {
		return referee3;
	}

	public void setReferee3(String referee3) {
		this.referee3 = referee3;
	}

	public String getCommissioner() {
		return commissioner;
	}

	public void setCommissioner(String commissioner) {
		this.commissioner = commissioner;
	}

	public String getCompetition() {
		return competition;
	}

	public void setCompetition(String competition) {
		this.competition = competition;
	}

	public int getSpectators() {
		return spectators;
	}

	public void setSpectators(int spectators) {
		this.spectators = spectators;
	}

	public int getTv() {
		return tv;
	}

	public void setTv(int tv) {
		this.tv = tv;
	}

	public Date getGameDate() {
		return gameDate;
	}

	public void setGameDate(Date gameDate) {
		this.gameDate = gameDate;
	}

	public Date getCurrentTime() {
		return currentTime;
	}

	public void setCurrentTime(Date currentTime) {
		this.currentTime = currentTime;
	}

	/**
	 * An unparsable string sets the clock to the current wall-clock moment, not to zero.
	 */
	public void setCurrentTime (String strTime) {
		try {
			currentTime = Constants.TIME_FORMAT.parse(strTime);
		} catch (Exception e) {
			currentTime = new Date ();
		}
	}
	
	public int getCurrentQuarter() {
		return currentQuarter;
	}

	public void setCurrentQuarter(int currentQuarter) {
		this.currentQuarter = currentQuarter;
	}

	public TTeam getTeam1() {
		return team1;
	}

	public void setTeam1(TTeam team1) {
		this.team1 = team1;
	}

	public TTeam getTeam2() {
		return team2;
	}

	public void setTeam2(TTeam team2) {
		this.team2 = team2;
	}

	public List<TAction> getActions() {
		return actions;
	}

	/**
	 * Keeps the given list itself, then replays it at once so statistics match the new actions.
	 */
	public void setActions(List<TAction> actions) {
		this.actions = actions;
		calculateStatistics ();
	}

	public boolean isQuarterEnded() {
		return quarterEnded;
	}

	public void setQuarterEnded(boolean quarterEnded) {
		this.quarterEnded = quarterEnded;
	}

	public boolean isGameEnded() {
		return gameEnded;
	}

	public void setGameEnded(boolean gameEnded) {
		this.gameEnded = gameEnded;
	}

	public String getTvChannel() {
		return tvChannel;
	}

	public void setTvChannel(String tvChannel) {
		this.tvChannel = tvChannel;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public TGameStatus getStatus() {
		return status;
	}

	public void setStatus(TGameStatus status) {
		this.status = status;
	}

	/**
	 * @return Comma separated List of referees
	 */
	public String getReferees () {
		// Skips null and empty names; only referee2 and referee3 set gives "referee2, referee3",
		// and none set gives null rather than an empty string.
		StringBuffer referees = new StringBuffer ();
		if (referee1 != null && !"".equals(referee1))
			referees.append(referee1);
		if (referee2 != null && !"".equals(referee2))
			referees.append(referees.length() > 0 ? ", " : "" ).append(referee2);
		if (referee3 != null && !"".equals(referee3))
			referees.append(referees.length() > 0 ? ", " : "" ).append(referee3);
		return referees.length() > 0 ? referees.toString() : null;
	}

	public String getFormattedDate () {
		return Constants.DATE_TIME_FORMAT.format(gameDate);
	}
	
	/**
	 * Returns String representation of quarters score sheet in following
	 * format: (15-18, 22-13, 4-5, 0-0)
	 */
	public String getStrQuarters () {
		// The length check is against 1 because "(" is already present; no quarters give "()".
		StringBuffer quarters = new StringBuffer();
		quarters.append("(");
		for (TScore score : getQuarterScores()) {
			if (quarters.length() > 1)
				quarters.append(", ");
			quarters.append(score.getScoreA()).append("-").append(score.getScoreB());
		}
		quarters.append(")");
		
		return quarters.toString();
	}
}
