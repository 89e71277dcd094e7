/*
 * Tests a basketball game model. Before each test a recorded game is loaded from a log file and
 * every player's and team's statistics are copied. Each test then builds one action with
 * TActionFactory, sets its fields, passes it to TGame.addAction, and compares the changed counters
 * with the copies. Several tests add the same action object more than once, so each addition is
 * expected to count again. The managers are static and shared by all instances; DBManager removes
 * the game from the database after each test.
 */
package de.dortaria.test.logic;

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
import de.dortaria.actions.TQuarterAction;
import de.dortaria.actions.TQuarterAction.TQuarterType;
import de.dortaria.actions.TReboundAction;
import de.dortaria.actions.TReboundAction.TReboundType;
import de.dortaria.actions.TShotAction;
import de.dortaria.actions.TShotAction.TShotMade;
import de.dortaria.actions.TShotAction.TShotType;
import de.dortaria.actions.TStealAction;
import de.dortaria.actions.TSubstitutionAction;
import de.dortaria.actions.TTimeoutAction;
import de.dortaria.actions.TTurnoverAction;
import de.dortaria.actions.TTurnoverAction.TTurnoverType;
import de.dortaria.beans.TGame;
import de.dortaria.beans.TPlayer;
import de.dortaria.beans.TStatistics;
import de.dortaria.netcasting.DBManager;
import de.dortaria.netcasting.Utils;
import de.dortaria.netcasting.XMLManager;

import java.util.ArrayList;
import java.util.Hashtable;

import junit.framework.TestCase;

import org.w3c.dom.Element;

public class GameTest extends TestCase {
	
	/**
	 * Loaded again in setUp for every test, so each test starts from the same recorded state no
	 * matter what earlier tests changed.
	 */
	TGame game = null;
	/**
	 * Static so that one database connection object serves every test instance; created lazily by
	 * the first constructor call.
	 */
	static DBManager dbManager;
	/**
	 * Static and shared for the same reason; used to import the log file and to serialise games
	 * and action lists to XML.
	 */
	static XMLManager xmlManager;
	/**
	 * Statistics copied before the test acts, keyed by 100 * team + number, for example 206 for
	 * shirt 6 of team 2 and 200 for team 2's totals. Tests compare live counters with these values
	 * plus or minus the expected change.
	 */
	Hashtable<Integer, TStatistics> savedStatistics;
	/**
	 * Players of both teams in one list, team 1 first, so per-player checks can loop over
	 * everyone.
	 */
	ArrayList<TPlayer> players;
	
	/**
	 * JUnit 3 creates one instance per test method, so this runs once per test. The null checks
	 * make the managers and the cleanup below happen only on the first call.
	 */
	public GameTest(String name) throws Exception {
		
		super(name);
		
		if (xmlManager == null)
			xmlManager = new XMLManager();
		
		// delete the temporary game from the database
		if (dbManager == null) {
			// Deleting the game numbered TG2 once, before any test runs, clears rows that an
			// earlier run may have left behind.
			dbManager = new DBManager();
			// A bare game carrying only its number is enough for deleteGame here.
			TGame tmpGame = new TGame();
			tmpGame.setGameNumber("TG2");
			dbManager.deleteGame(tmpGame);
		}
	}
	
	/**
	 * Imports the game, collects all players and copies their statistics. Every assertion that
	 * uses savedStatistics depends on this state.
	 */
	@Override
	protected void setUp() throws Exception {
		
		super.setUp();
		
		// The log file is read relative to the working directory; a missing file fails every test
		// in setUp.
		game = xmlManager.importGame("testgame.log");
		// A fresh map per test, so copies from a previous test never leak into this one.
		savedStatistics = new Hashtable<Integer, TStatistics>();
		
		players = new ArrayList<TPlayer>();
		// Team 1 is added first and team 2 second; the loop below does not depend on that order
		// because each key carries the team number.
		players.addAll(game.getTeam1().getPlayers());
		players.addAll(game.getTeam2().getPlayers());
		
		// save the current statistics for all players and teams
		for (TPlayer p : players)
			savedStatistics.put(p.getTeam() * 100 + p.getShirtNumber(), (TStatistics)p.getStatistics().clone());
		
		// we use ID = 100 * team number + shirt number for players
		// and ID = 100 * team number + 1 for team actions
		// and ID = 100 * team number + 0 for total team statistics
		savedStatistics.put(101, (TStatistics)game.getTeam1().getTeamActions().clone());
		// Key 100 (team number plus 0) holds team 1's totals, which tests compare with
		// getTotalStatistics after an action.
		savedStatistics.put(100, (TStatistics)game.getTeam1().getTotalStatistics().clone());
		// Team 2 uses the same scheme: 201 for its team actions and 200 for its totals, below.
		savedStatistics.put(201, (TStatistics)game.getTeam2().getTeamActions().clone());
		savedStatistics.put(200, (TStatistics)game.getTeam2().getTotalStatistics().clone());
	}
	
	/**
	 * Runs after every test, whether it passed or failed, so the game imported in setUp does not
	 * stay in the database.
	 */
	@Override
	protected void tearDown() throws Exception {
		
		// delete the temporary game from the database
		dbManager.deleteGame(game);
	}
	
	/**
	 * The displayed clock counts down as time is added. One second on the loaded game shows 04:44,
	 * and 60 more seconds show 03:44.
	 */
	public void testAddCurrentTime() throws Exception {
		
		game.addCurrentTime(1);
		// formatTime needs both the stored time and the quarter to build the mm:ss text compared
		// here.
		assertEquals("04:44", Utils.formatTime(game.getCurrentTime(), game.getCurrentQuarter()));
		game.addCurrentTime(60);
		assertEquals("03:44", Utils.formatTime(game.getCurrentTime(), game.getCurrentQuarter()));
		
		// adding ten minutes leaves the current time unchanged
		game.addCurrentTime(600);
		assertEquals("03:44", Utils.formatTime(game.getCurrentTime(), game.getCurrentQuarter()));
	}
	
	/**
	 * Serialises the game header and its action list separately, rebuilds a new TGame from both
	 * parts, and expects TGame.equals to see no difference.
	 */
	public void testLoadSaveXml() throws Exception {
		
		// save and reload the game
		Element e = game.saveToXml(xmlManager.getDocument());
		// The action list is saved through XMLManager instead of through the game element, so it
		// has to be reloaded and set on the new game on its own.
		Element a = xmlManager.saveActionList(game.getActions());
		TGame tg = new TGame();
		// The header must be loaded from the element before the actions are attached, matching the
		// order in which the two parts were written.
		tg.loadFromXml(e);
		tg.setActions(xmlManager.loadActionList(a));
		
		// assert equality
		assertEquals(game, tg);
	}
	
	/**
	 * The fifth player in team 1's list (index 4) is expected to wear shirt 9. Team 2 has no shirt
	 * 3 in the log, so findPlayer returns null.
	 */
	public void testFindPlayer() throws Exception {
		
		// find some players
		assertEquals(game.getTeam1().getPlayers().get(4), game.findPlayer(1, 9));
		assertNull(game.findPlayer(2, 3));
	}
	
	/**
	 * Index 25 is an arbitrary pick; the loaded log must hold at least 26 actions or get throws.
	 */
	public void testFindAction() throws Exception {
		
		// try to find an arbitrary action
		TAction action = game.getActions().get(25);
		assertEquals(action, game.findAction(action.getId()));
	}
	
	/**
	 * getStats(2, 10) must return team 2's sixth listed player (index 5), who is expected to wear
	 * shirt 10. Asking for number 0 returns the team's own team-action statistics rather than a
	 * player's.
	 */
	public void testGetStats() throws Exception {
		
		assertEquals(game.getTeam2().getPlayers().get(5).getStatistics(), game.getStats(2, 10));
		assertEquals(game.getTeam1().getTeamActions(), game.getStats(1, 0));
	}
	
	/**
	 * One second is added before the clock action is recorded. Every player on court should gain
	 * one on MIN and have LAST_IN moved to the current time. Players off court keep their MIN.
	 */
	public void testAddClock() throws Exception {
		
		// The factory receives the game, so the new action starts from the game's current state
		// before the clock is advanced on the next line.
		TClockAction action = (TClockAction) TActionFactory.createAction(TActionType.Clock, game);
		game.addCurrentTime(1);
		game.addAction(action);
		
		// On-court status is read after the action was added; a player whose IN flag changed
		// during addAction would be checked under the new status.
		for(TPlayer p : players) {
			
			// IN is 1 for a player on court; any other value is treated as off court by this
			// check.
			if (p.getStatistics().get("IN") == 1) {
				
				// all players that are in the game of this time should have an increased number of minutes
				// played and an updated "in" time value
				assertEquals(savedStatistics.get(p.getTeam() * 100 + p.getShirtNumber()).get("MIN") + 1,
						(int)p.getStatistics().get("MIN"));
				// dateToSecs turns the game time into whole seconds, the unit in which LAST_IN is
				// stored.
				assertEquals(Utils.dateToSecs(game.getCurrentTime()),
						(int)p.getStatistics().get("LAST_IN"));
			}
			else
				// all other players should be unchanged
				assertEquals((int) savedStatistics.get(p.getTeam() * 100 + p.getShirtNumber()).get("MIN"),
						(int)p.getStatistics().get("MIN"));			
		}
	}

	/**
	 * An assist by shirt 14 of team 1 must raise that player's AS and team 1's total AS by one
	 * each.
	 */
	public void testAddAssist() throws Exception {
		
		TAssistAction action = (TAssistAction) TActionFactory.createAction(TActionType.Assist, game);
		action.setTeam(1);
		action.setPlayer(14);
		game.addAction(action);
		
		// Key 114 is team 1, shirt 14, and key 100 is team 1's totals.
		assertEquals(savedStatistics.get(114).get("AS") + 1, (int) game.getStats(1, 14).get("AS"));
		assertEquals(savedStatistics.get(100).get("AS") + 1, (int) game.getTeam1().getTotalStatistics().get("AS"));
	}
	
	/**
	 * Covers both paths of a rebound. A defensive rebound by a player goes to the player and the
	 * team totals. An offensive rebound credited to number 0 goes to the team-action statistics
	 * and the totals.
	 */
	public void testReboundAssist() throws Exception {
		
		TReboundAction action = (TReboundAction) TActionFactory.createAction(TActionType.Rebound, game);
		action.setTeam(1);
		action.setPlayer(10);
		action.setType(TReboundType.Defensive);
		game.addAction(action);
		
		assertEquals(savedStatistics.get(110).get("RD") + 1, (int) game.getStats(1, 10).get("RD"));
		assertEquals(savedStatistics.get(100).get("RD") + 1, (int) game.getTeam1().getTotalStatistics().get("RD"));
		
		// A new action object is created for the second rebound instead of reusing the first, so
		// the first one keeps its own type and player.
		action = (TReboundAction) TActionFactory.createAction(TActionType.Rebound, game);
		action.setTeam(2);
		action.setPlayer(0);
		action.setType(TReboundType.Offensive);
		game.addAction(action);
		
		// Player 0 has no row of its own; the before value comes from key 201, team 2's team
		// actions.
		assertEquals(savedStatistics.get(201).get("RO") + 1, (int) game.getTeam2().getTeamActions().get("RO"));
		assertEquals(savedStatistics.get(200).get("RO") + 1, (int) game.getTeam2().getTotalStatistics().get("RO"));
	}
	
	/**
	 * Ten seconds are added first, so the substitution time differs from the previous LAST_IN.
	 * Shirt 4 of team 2 goes out and shirt 5 comes in.
	 */
	public void testAddSubstitution() throws Exception {
		
		game.addCurrentTime(10);
		TSubstitutionAction action = (TSubstitutionAction) TActionFactory.createAction(TActionType.Substitution, game);
		action.setTeam(2);
		action.setPlayer(4);
		action.setPlayerIn(5);
		game.addAction(action);
		
		// IN switches to 0 for the player leaving and to 1 for the player entering.
		assertEquals(0, (int) game.getStats(2, 4).get("IN"));
		assertEquals(1, (int) game.getStats(2, 5).get("IN"));
		// The outgoing player's LAST_IN keeps its old value; only the incoming player gets the
		// current time in seconds.
		assertEquals((int) savedStatistics.get(204).get("LAST_IN"),
				(int) game.getStats(2, 4).get("LAST_IN"));
		assertEquals(Utils.dateToSecs(game.getCurrentTime()),
				(int) game.getStats(2, 5).get("LAST_IN"));
	}
	
	/**
	 * A block by shirt 11 of team 2 must add one BS to that player and one to team 2's totals.
	 */
	public void testAddBlock() throws Exception {
		
		TBlockAction action = (TBlockAction) TActionFactory.createAction(TActionType.Block, game);
		action.setTeam(2);
		action.setPlayer(11);
		game.addAction(action);
		
		assertEquals(savedStatistics.get(211).get("BS") + 1, (int) game.getStats(2, 11).get("BS"));
		assertEquals(savedStatistics.get(200).get("BS") + 1, (int) game.getTeam2().getTotalStatistics().get("BS"));
	}

	/**
	 * A personal shooting foul by team 1 shirt 12 on team 2 shirt 6 counts as a foul committed
	 * (PF) for the fouler and as a foul received (RF) for the fouled player. Both teams' totals
	 * change too, and team 1's team foul count rises by one.
	 */
	public void testAddPersonalFoul() throws Exception {
		
		int tf1 = game.getTeam1().getTeamFouls();
		
		TFoulAction action = (TFoulAction) TActionFactory.createAction(TActionType.Foul, game);
		action.setTeam(1);
		action.setPlayer(12);
		action.setType(TFoulType.Personal);
		action.setKind(TFoulKind.Shooting);
		action.setShotsAwarded(2);
		// The fouled player's number is taken from the opposing team, which is why RF is checked
		// on team 2 below.
		action.setPlayerReceived(6);
		game.addAction(action);
		
		// assert correct foul statistics
		assertEquals(savedStatistics.get(112).get("PF") + 1, (int) game.getStats(1, 12).get("PF"));
		assertEquals(savedStatistics.get(100).get("PF") + 1, (int) game.getTeam1().getTotalStatistics().get("PF"));
		
		// RF of the fouled player and of team 2's totals are each expected to grow by one.
		assertEquals(savedStatistics.get(206).get("RF") + 1, (int) game.getStats(2, 6).get("RF"));
		assertEquals(savedStatistics.get(200).get("RF") + 1, (int) game.getTeam2().getTotalStatistics().get("RF"));

		// this should change the team foul counter
		assertEquals(tf1 + 1, game.getTeam1().getTeamFouls());
	}
	
	/**
	 * An unsportsmanlike foul with receiver 0 still counts as a PF and a team foul for team 1.
	 * Team 2's RF stays the same in both its team actions and its totals, so receiver 0 credits
	 * nobody.
	 */
	public void testAddUnsportsmanlikeFoul() throws Exception {
		
		int tf1 = game.getTeam1().getTeamFouls();
		
		TFoulAction action = (TFoulAction) TActionFactory.createAction(TActionType.Foul, game);
		action.setTeam(1);
		action.setPlayer(14);
		action.setType(TFoulType.Unsportsmanlike);
		action.setKind(TFoulKind.NonShooting);
		action.setShotsAwarded(0);
		action.setPlayerReceived(0);
		game.addAction(action);
		
		// assert correct foul statistics
		assertEquals(savedStatistics.get(114).get("PF") + 1, (int) game.getStats(1, 14).get("PF"));
		assertEquals(savedStatistics.get(100).get("PF") + 1, (int) game.getTeam1().getTotalStatistics().get("PF"));
		
		// These checks expect receiver 0 to leave both team 2 values untouched, not to book the
		// foul on team actions.
		assertEquals((int) savedStatistics.get(201).get("RF"), (int) game.getTeam2().getTeamActions().get("RF"));
		assertEquals((int) savedStatistics.get(200).get("RF"), (int) game.getTeam2().getTotalStatistics().get("RF"));

		// this should change the team foul counter
		assertEquals(tf1 + 1, game.getTeam1().getTeamFouls());
	}
	
	/**
	 * A disqualifying foul raises the PF counts like any other foul but is expected to leave team
	 * 1's team foul count unchanged.
	 */
	public void testAddDisqualifyingFoul() throws Exception {
		
		int tf1 = game.getTeam1().getTeamFouls();
		
		TFoulAction action = (TFoulAction) TActionFactory.createAction(TActionType.Foul, game);
		action.setTeam(1);
		action.setPlayer(14);
		action.setType(TFoulType.Disqualifying);
		action.setKind(TFoulKind.NonShooting);
		action.setShotsAwarded(0);
		action.setPlayerReceived(0);
		game.addAction(action);
		
		// assert correct foul statistics
		assertEquals(savedStatistics.get(114).get("PF") + 1, (int) game.getStats(1, 14).get("PF"));
		assertEquals(savedStatistics.get(100).get("PF") + 1, (int) game.getTeam1().getTotalStatistics().get("PF"));
		
		assertEquals((int) savedStatistics.get(201).get("RF"), (int) game.getTeam2().getTeamActions().get("RF"));
		assertEquals((int) savedStatistics.get(200).get("RF"), (int) game.getTeam2().getTotalStatistics().get("RF"));

		// this should not change the team foul counter because it is a disqualifying foul
		assertEquals(tf1, game.getTeam1().getTeamFouls());
	}
	
	/**
	 * A technical foul by team 1 shirt 14, received by team 2 shirt 15, raises PF, RF and team 1's
	 * team fouls. The same action object is then added twice more with another fouler, and the
	 * team foul count must stay one above its starting value.
	 */
	public void testAddTechnicalFoul() throws Exception {
		
		int tf1 = game.getTeam1().getTeamFouls();
		
		TFoulAction action = (TFoulAction) TActionFactory.createAction(TActionType.Foul, game);
		action.setTeam(1);
		action.setPlayer(14);
		action.setType(TFoulType.Technical);
		action.setKind(TFoulKind.NonShooting);
		action.setShotsAwarded(0);
		// Unlike the unsportsmanlike and disqualifying cases, a nonzero receiver here does credit
		// RF to team 2 shirt 15.
		action.setPlayerReceived(15);
		game.addAction(action);
		
		// assert correct foul statistics
		assertEquals(savedStatistics.get(114).get("PF") + 1, (int) game.getStats(1, 14).get("PF"));
		assertEquals(savedStatistics.get(100).get("PF") + 1, (int) game.getTeam1().getTotalStatistics().get("PF"));
		
		assertEquals(savedStatistics.get(215).get("RF") + 1, (int) game.getStats(2, 15).get("RF"));
		assertEquals(savedStatistics.get(200).get("RF") + 1, (int) game.getTeam2().getTotalStatistics().get("RF"));

		// this should change the team foul counter
		assertEquals(tf1 + 1, game.getTeam1().getTeamFouls());
		
		// add the technical foul again for another player of the same team
		action.setPlayer(13);
		// Only the team foul counter is checked after this second addition; PF and RF of shirt 13
		// and shirt 15 are not asserted.
		game.addAction(action);

		// this should not change the team foul counter
		assertEquals(tf1 + 1, game.getTeam1().getTeamFouls());
		
		// add the technical foul again for player number 0
		action.setPlayer(0);
		// Number 0 means the foul is not charged to a player; the team foul count must still stay
		// one above its starting value.
		game.addAction(action);

		// this should also not change the team foul counter
		assertEquals(tf1 + 1, game.getTeam1().getTeamFouls());
	}
	
	/**
	 * A turnover by number 0 of team 2 goes to team 2's team actions (key 201) and to its totals.
	 */
	public void testAddTurnover() throws Exception {
		
		TTurnoverAction action = (TTurnoverAction) TActionFactory.createAction(TActionType.Turnover, game);
		action.setTeam(2);
		action.setPlayer(0);
		action.setType(TTurnoverType.BallHandling);
		game.addAction(action);
		
		assertEquals(savedStatistics.get(201).get("TO") + 1,
				(int) game.getTeam2().getTeamActions().get("TO"));
		assertEquals(savedStatistics.get(200).get("TO") + 1,
				(int) game.getTeam2().getTotalStatistics().get("TO"));
	}
	
	/**
	 * The last action in the loaded log becomes the parent of a new steal. Besides the ST counts,
	 * the steal must take the game's quarter and time and sit one position after the parent. It
	 * must also point back to the parent's id and appear as the parent's first child.
	 */
	public void testAddSteal() throws Exception {
		
		// The parent is picked from the end of the list, so its position plus one is the steal's
		// expected position.
		TAction parent = game.getActions().get(game.getActions().size() - 1);
		TStealAction action = (TStealAction) TActionFactory.createAction(TActionType.Steal, game);
		action.setTeam(2);
		action.setPlayer(10);
		action.setParentAction(parent);
		game.addAction(action);
		
		assertEquals(savedStatistics.get(210).get("ST") + 1, (int) game.getStats(2, 10).get("ST"));
		assertEquals(savedStatistics.get(200).get("ST") + 1, (int) game.getTeam2().getTotalStatistics().get("ST"));
		// Quarter and time come from the game at creation, not from the parent action.
		assertEquals(game.getCurrentQuarter(), action.getQuarter());
		assertEquals(game.getCurrentTime(), action.getGameTime());
		assertEquals(parent.getPosition() + 1, action.getPosition());
		assertEquals(parent.getId(), action.getFollowUpId());
		// Index 0 presumes the parent had no children before; with an earlier child this check
		// would compare the wrong action.
		assertEquals(parent.getChildActions().get(0).getId(), action.getId());
	}
	
	/**
	 * Two free throws by team 2 shirt 6, added by the same action object. The first miss adds only
	 * an attempt; the second, made, adds an attempt, a make and one point.
	 */
	public void testAddFreeThrow() throws Exception {
		
		// first throw missed
		TFreeThrowAction action = (TFreeThrowAction) TActionFactory.createAction(TActionType.FreeThrow, game);
		action.setTeam(2);
		action.setPlayer(6);
		action.setMade(TFreeThrowMade.Missed);
		action.setThrowNumber(1);
		// throwsLeft 1 on the first throw and 0 on the second mark the pair as complete; the
		// assertions only check attempts, makes and points.
		action.setThrowsLeft(1);
		game.addAction(action);
		
		assertEquals(savedStatistics.get(206).get("P1A") + 1, (int) game.getStats(2, 6).get("P1A"));
		assertEquals(savedStatistics.get(200).get("P1A") + 1, (int) game.getTeam2().getTotalStatistics().get("P1A"));

		assertEquals((int) savedStatistics.get(206).get("P1M"), (int) game.getStats(2, 6).get("P1M"));
		assertEquals((int) savedStatistics.get(200).get("P1M"), (int) game.getTeam2().getTotalStatistics().get("P1M"));

		assertEquals((int) savedStatistics.get(206).get("PTS"), (int) game.getStats(2, 6).get("PTS"));
		assertEquals((int) savedStatistics.get(200).get("PTS"), (int) game.getTeam2().getTotalStatistics().get("PTS"));
		
		// second throw made, last throw
		action.setMade(TFreeThrowMade.Made);
		action.setThrowNumber(2);
		action.setThrowsLeft(0);
		game.addAction(action);
		
		// Attempts are cumulative across both additions: +2 for P1A, but +1 for P1M and PTS.
		assertEquals(savedStatistics.get(206).get("P1A") + 2, (int) game.getStats(2, 6).get("P1A"));
		assertEquals(savedStatistics.get(200).get("P1A") + 2, (int) game.getTeam2().getTotalStatistics().get("P1A"));

		assertEquals(savedStatistics.get(206).get("P1M") + 1, (int) game.getStats(2, 6).get("P1M"));
		assertEquals(savedStatistics.get(200).get("P1M") + 1, (int) game.getTeam2().getTotalStatistics().get("P1M"));

		assertEquals(savedStatistics.get(206).get("PTS") + 1, (int) game.getStats(2, 6).get("PTS"));
		assertEquals(savedStatistics.get(200).get("PTS") + 1, (int) game.getTeam2().getTotalStatistics().get("PTS"));
	}
	
	/**
	 * A 2-point jump shot by team 1 shirt 14, first missed, then made using the same object. After
	 * both additions the expected changes are P2A +2, P2M +1 and PTS +2.
	 */
	public void testAddShot2() throws Exception {
		
		// shot not made
		TShotAction action = (TShotAction) TActionFactory.createAction(TActionType.Shot, game);
		action.setTeam(1);
		action.setPlayer(14);
		// The coordinates are stored on the action; the counters that change follow the points
		// value set below.
		action.setCoordX(800);
		action.setCoordY(200);
		action.setMade(TShotMade.Missed);
		action.setType(TShotType.JumpShot);
		action.setPoints(2);
		game.addAction(action);
		
		assertEquals(savedStatistics.get(114).get("P2A") + 1, (int) game.getStats(1, 14).get("P2A"));
		assertEquals(savedStatistics.get(100).get("P2A") + 1, (int) game.getTeam1().getTotalStatistics().get("P2A"));

		assertEquals((int) savedStatistics.get(114).get("P2M"), (int) game.getStats(1, 14).get("P2M"));
		assertEquals((int) savedStatistics.get(100).get("P2M"), (int) game.getTeam1().getTotalStatistics().get("P2M"));

		assertEquals((int) savedStatistics.get(114).get("PTS"), (int) game.getStats(1, 14).get("PTS"));
		assertEquals((int) savedStatistics.get(100).get("PTS"), (int) game.getTeam1().getTotalStatistics().get("PTS"));
		
		// shot made
		action.setMade(TShotMade.Made);
		// Only the made flag changes, so the second addition counts as a second 2-point attempt,
		// now made.
		game.addAction(action);
		
		assertEquals(savedStatistics.get(114).get("P2A") + 2, (int) game.getStats(1, 14).get("P2A"));
		assertEquals(savedStatistics.get(100).get("P2A") + 2, (int) game.getTeam1().getTotalStatistics().get("P2A"));

		assertEquals(savedStatistics.get(114).get("P2M") + 1, (int) game.getStats(1, 14).get("P2M"));
		assertEquals(savedStatistics.get(100).get("P2M") + 1, (int) game.getTeam1().getTotalStatistics().get("P2M"));

		assertEquals(savedStatistics.get(114).get("PTS") + 2, (int) game.getStats(1, 14).get("PTS"));
		assertEquals(savedStatistics.get(100).get("PTS") + 2, (int) game.getTeam1().getTotalStatistics().get("PTS"));
	}
	
	/**
	 * The 3-point version of the previous test for team 1 shirt 5. A miss, then a make with the
	 * same object, should give P3A +2, P3M +1 and PTS +3.
	 */
	public void testAddShot3() throws Exception {
		
		// shot not made
		TShotAction action = (TShotAction) TActionFactory.createAction(TActionType.Shot, game);
		action.setTeam(1);
		action.setPlayer(5);
		action.setCoordX(800);
		// A different y coordinate than the 2-point test, paired with points 3.
		action.setCoordY(1000);
		action.setMade(TShotMade.Missed);
		action.setType(TShotType.JumpShot);
		action.setPoints(3);
		game.addAction(action);
		
		assertEquals(savedStatistics.get(105).get("P3A") + 1, (int) game.getStats(1, 5).get("P3A"));
		assertEquals(savedStatistics.get(100).get("P3A") + 1, (int) game.getTeam1().getTotalStatistics().get("P3A"));

		assertEquals((int) savedStatistics.get(105).get("P3M"), (int) game.getStats(1, 5).get("P3M"));
		assertEquals((int) savedStatistics.get(100).get("P3M"), (int) game.getTeam1().getTotalStatistics().get("P3M"));

		assertEquals((int) savedStatistics.get(105).get("PTS"), (int) game.getStats(1, 5).get("PTS"));
		assertEquals((int) savedStatistics.get(100).get("PTS"), (int) game.getTeam1().getTotalStatistics().get("PTS"));
		
		// shot made
		action.setMade(TShotMade.Made);
		game.addAction(action);
		
		assertEquals(savedStatistics.get(105).get("P3A") + 2, (int) game.getStats(1, 5).get("P3A"));
		assertEquals(savedStatistics.get(100).get("P3A") + 2, (int) game.getTeam1().getTotalStatistics().get("P3A"));

		assertEquals(savedStatistics.get(105).get("P3M") + 1, (int) game.getStats(1, 5).get("P3M"));
		assertEquals(savedStatistics.get(100).get("P3M") + 1, (int) game.getTeam1().getTotalStatistics().get("P3M"));

		assertEquals(savedStatistics.get(105).get("PTS") + 3, (int) game.getStats(1, 5).get("PTS"));
		assertEquals(savedStatistics.get(100).get("PTS") + 3, (int) game.getTeam1().getTotalStatistics().get("PTS"));
	}
	
	/**
	 * A timeout with team 0 changes neither team's counter. Setting team 2 on the same object and
	 * adding it again raises only team 2's count by one.
	 */
	public void testAddTimeout() throws Exception {
		
		int to1 = game.getTeam1().getTimeouts();
		int to2 = game.getTeam2().getTimeouts();
		
		// no change
		TTimeoutAction action = (TTimeoutAction) TActionFactory.createAction(TActionType.Timeout, game);
		action.setTeam(0);
		game.addAction(action);
		
		assertEquals(to1, game.getTeam1().getTimeouts());
		assertEquals(to2, game.getTeam2().getTimeouts());
		
		// now team 2 taking a timeout
		action.setTeam(2);
		game.addAction(action);
		
		assertEquals(to1, game.getTeam1().getTimeouts());
		assertEquals(to2 + 1, game.getTeam2().getTimeouts());
	}
	
	/**
	 * Quarter 5 is the first overtime. Starting it sets the current quarter and leaves both teams'
	 * fouls and timeouts unchanged.
	 */
	public void testAddStartQuarterOT() throws Exception {
		
		int to1 = game.getTeam1().getTimeouts();
		int to2 = game.getTeam2().getTimeouts();
		int tf1 = game.getTeam1().getTeamFouls();
		int tf2 = game.getTeam2().getTeamFouls();
		
		// only the current quarter changes when starting an overtime
		TQuarterAction action = (TQuarterAction) TActionFactory.createAction(TActionType.Quarter, game);
		action.setType(TQuarterType.StartQuarter);
		action.setQuarter(5);
		game.addAction(action);
		
		assertEquals(5, game.getCurrentQuarter());
		assertEquals(tf1, game.getTeam1().getTeamFouls());
		assertEquals(tf2, game.getTeam2().getTeamFouls());
		assertEquals(to1, game.getTeam1().getTimeouts());
		assertEquals(to2, game.getTeam2().getTimeouts());
	}

	/**
	 * Starting quarter 3 must set the current quarter to 3 and reset both teams' team fouls to 0.
	 * Timeouts are checked to stay as loaded.
	 */
	public void testAddStartQuarter() throws Exception {
		
		int to1 = game.getTeam1().getTimeouts();
		int to2 = game.getTeam2().getTimeouts();
		
		// starting a quarter changes the current quarter and resets the team fouls, timeouts stay
		TQuarterAction action = (TQuarterAction) TActionFactory.createAction(TActionType.Quarter, game);
		action.setType(TQuarterType.StartQuarter);
		action.setQuarter(3);
		game.addAction(action);
		
		assertEquals(3, game.getCurrentQuarter());
		assertEquals(0, game.getTeam1().getTeamFouls());
		assertEquals(0, game.getTeam2().getTeamFouls());
		assertEquals(to1, game.getTeam1().getTimeouts());
		assertEquals(to2, game.getTeam2().getTimeouts());
	}
	
	/**
	 * The game is moved to quarter 3 directly, so the end-quarter action matches the current
	 * quarter.
	 */
	public void testAddEndQuarter() throws Exception {
		
		int to1 = game.getTeam1().getTimeouts();
		int to2 = game.getTeam2().getTimeouts();
		
		game.setCurrentQuarter(3);
		
		// ending a quarter resets the team fouls, timeouts stay
		TQuarterAction action = (TQuarterAction) TActionFactory.createAction(TActionType.Quarter, game);
		action.setType(TQuarterType.EndQuarter);
		action.setQuarter(3);
		game.addAction(action);
		
		assertEquals(0, game.getTeam1().getTeamFouls());
		assertEquals(0, game.getTeam2().getTeamFouls());
		assertEquals(to1, game.getTeam1().getTimeouts());
		assertEquals(to2, game.getTeam2().getTimeouts());
	}
	
	/**
	 * Quarter 5 is set directly so that ending it is handled as ending an overtime. Both teams'
	 * timeout counts go to 0, and the team fouls taken at the start stay.
	 */
	public void testAddEndQuarterOT() throws Exception {
		
		int tf1 = game.getTeam1().getTeamFouls();
		int tf2 = game.getTeam2().getTeamFouls();
		
		game.setCurrentQuarter(5);
		
		// ending an overtime resets the timeouts, team fouls stay
		TQuarterAction action = (TQuarterAction) TActionFactory.createAction(TActionType.Quarter, game);
		action.setType(TQuarterType.EndQuarter);
		action.setQuarter(5);
		game.addAction(action);
		
		assertEquals(tf1, game.getTeam1().getTeamFouls());
		assertEquals(tf2, game.getTeam2().getTeamFouls());
		assertEquals(0, game.getTeam1().getTimeouts());
		assertEquals(0, game.getTeam2().getTimeouts());
	}
	
	/**
	 * The sixth action from the end is cast to a shot; the assertions expect it to be a made
	 * 2-pointer by team 2 shirt 10. The edit is given the shot as its target, then the shot
	 * object's own fields are changed before the edit is added. Team 2's player and totals lose
	 * one attempt, one make and two points; team 1 shirt 7 gains only an attempt.
	 */
	public void testAddEdit() throws Exception {
		
		// move a made shot of player 10 of team 2 to player 7 of team 1 as a miss
		TShotAction shotAction = (TShotAction)game.getActions().get(game.getActions().size() - 6);
		TEditAction action = (TEditAction)TActionFactory.createAction(TActionType.Edit, game);
		// The target is the same object that is changed on the next lines, so the edit carries the
		// new team, player and made values by reference.
		action.setTargetAction(shotAction);
		shotAction.setTeam(1);
		shotAction.setPlayer(7);
		shotAction.setMade(TShotMade.Missed);
		game.addAction(action);
		
		assertEquals(savedStatistics.get(210).get("P2A") - 1, (int) game.getStats(2, 10).get("P2A"));
		assertEquals(savedStatistics.get(200).get("P2A") - 1, (int) game.getTeam2().getTotalStatistics().get("P2A"));

		assertEquals(savedStatistics.get(210).get("P2M") - 1, (int) game.getStats(2, 10).get("P2M"));
		assertEquals(savedStatistics.get(200).get("P2M") - 1, (int) game.getTeam2().getTotalStatistics().get("P2M"));

		assertEquals(savedStatistics.get(210).get("PTS") - 2, (int) game.getStats(2, 10).get("PTS"));
		assertEquals(savedStatistics.get(200).get("PTS") - 2, (int) game.getTeam2().getTotalStatistics().get("PTS"));
		
		assertEquals(savedStatistics.get(107).get("P2A") + 1, (int) game.getStats(1, 7).get("P2A"));
		assertEquals(savedStatistics.get(100).get("P2A") + 1, (int) game.getTeam1().getTotalStatistics().get("P2A"));

		// The + 0 cases state that a miss gives team 1 shirt 7 neither a make nor points.
		assertEquals(savedStatistics.get(107).get("P2M") + 0, (int) game.getStats(1, 7).get("P2M"));
		assertEquals(savedStatistics.get(100).get("P2M") + 0, (int) game.getTeam1().getTotalStatistics().get("P2M"));

		assertEquals(savedStatistics.get(107).get("PTS") + 0, (int) game.getStats(1, 7).get("PTS"));
		assertEquals(savedStatistics.get(100).get("PTS") + 0, (int) game.getTeam1().getTotalStatistics().get("PTS"));
	}
	
	/**
	 * The second action from the end is cast to a free throw; the assertions expect a made one by
	 * team 2 shirt 10. Deleting it by id must take one attempt, one make and one point from that
	 * player and from team 2's totals.
	 */
	public void testAddDelete() throws Exception {
		
		// delete a made free throw
		TFreeThrowAction ftAction = (TFreeThrowAction)game.getActions().get(game.getActions().size() - 2);
		TDeleteAction action = (TDeleteAction)TActionFactory.createAction(TActionType.Delete, game);
		// Deletion works from the id alone, unlike the edit, which holds the target object.
		action.setTargetId(ftAction.getId());
		game.addAction(action);
		
		assertEquals(savedStatistics.get(210).get("P1A") - 1, (int) game.getStats(2, 10).get("P1A"));
		assertEquals(savedStatistics.get(200).get("P1A") - 1, (int) game.getTeam2().getTotalStatistics().get("P1A"));

		assertEquals(savedStatistics.get(210).get("P1M") - 1, (int) game.getStats(2, 10).get("P1M"));
		assertEquals(savedStatistics.get(200).get("P1M") - 1, (int) game.getTeam2().getTotalStatistics().get("P1M"));

		assertEquals(savedStatistics.get(210).get("PTS") - 1, (int) game.getStats(2, 10).get("PTS"));
		assertEquals(savedStatistics.get(200).get("PTS") - 1, (int) game.getTeam2().getTotalStatistics().get("PTS"));
	}
}
