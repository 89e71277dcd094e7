/*
 * Builds the box score report for a whole game, one quarter or a span of game seconds.
 * generateData copies the actions inside the requested window into a reloaded game and recomputes
 * each player's playing time for that window. fill then runs the extended statistics on that game
 * and hands each team's players to a sub-report through BoxscoreDataSource. It picks a title and
 * fills the main template from parameters alone. generateData must run before the statistics and
 * parameters, since they all read calcGame.
 */
package de.dortaria.reports;

import de.dortaria.actions.TAction;
import de.dortaria.actions.TActionFactory;
import de.dortaria.beans.TExtendedStats;
import de.dortaria.beans.TGame;
import de.dortaria.beans.TPlayer;
import de.dortaria.beans.TTeam;
import de.dortaria.netcasting.DBManager;
import de.dortaria.netcasting.Utils;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.ResourceBundle;

import net.sf.jasperreports.engine.JRDataSource;
import net.sf.jasperreports.engine.JREmptyDataSource;
import net.sf.jasperreports.engine.JRException;
import net.sf.jasperreports.engine.JRField;
import net.sf.jasperreports.engine.JasperFillManager;
import net.sf.jasperreports.engine.JasperReport;
import net.sf.jasperreports.engine.util.JRLoader;

public class BoxscoreReport extends GenericReport {

	private DBManager dbManager;
	/**
	 * The game every figure is computed from: the caller's game itself for a full-game report,
	 * otherwise a reloaded copy holding only the window's actions.
	 */
	private TGame calcGame;
	/**
	 * Above zero selects that quarter and wins over secsFrom and secsTo; all three zero means the
	 * whole game.
	 */
	private int quarter;
	/**
	 * Inclusive bounds in game seconds; for a quarter report generateData overwrites them with the
	 * quarter's bounds.
	 */
	private int secsFrom;
	private int secsTo;
	private TExtendedStats extendedStats;

	/**
	 * Yields one row per player in list order; index starts at -1 so the first next() lands on 0,
	 * and an empty list gives no rows. Only the field named player has a value, the TPlayer
	 * itself; every other field is null.
	 */
	class BoxscoreDataSource implements JRDataSource {
		private int index = -1;
		private TTeam team;

		BoxscoreDataSource (TTeam team) { this.team = team; }
		public Object getFieldValue(JRField jrField) throws JRException {
			Object value = null;
			if ("player".equals(jrField.getName())) {
				value = team.getPlayers().get(index);
			}
			return value;
		}
		@Override
		public boolean next() throws JRException {
			index++;
			return(index < team.getPlayers().size());
		}
	}

	public BoxscoreReport(TGame game, DBManager dbManager, ResourceBundle R, int quarter, int secsFrom, int secsTo) {
		super(game, R);
		this.dbManager = dbManager;
		this.quarter = quarter;
		this.secsFrom = secsFrom;
		this.secsTo = secsTo;
		extendedStats = new TExtendedStats();
	}

	private void generateData() throws SQLException {
		int range0 = 0;
		TActionFactory.TActionType type;

		// Full game: the caller's game and its statistics are used as they stand, with no reload.
		if (quarter == 0 && secsFrom == 0 && secsTo == 0) {
			calcGame = game;
		} else {
			calcGame = dbManager.loadGame(game.getGameNumber());
			// The reloaded game starts empty and receives only the window's actions; the loop
			// still walks the caller's full list.
			calcGame.setActions(new ArrayList<TAction>());

			for (TAction a : game.getActions())
				if (quarter > 0) {
					if (quarter == a.getQuarter())
						calcGame.addAction(a);
				} else {
					// Time filter, used only when quarter is zero; both ends are inclusive, so
					// with secsTo 600 an action at 600 is kept.
					int t = Utils.dateToSecs(a.getGameTime());
					if (t >= secsFrom && t <= secsTo)
						calcGame.addAction(a);
				}

			// From here a quarter is handled as its time range, so the minutes replay works alike
			// for both window kinds.
			if (quarter > 0) {
				secsFrom = Utils.getQuarterStartTime(quarter);
				secsTo = Utils.getQuarterStartTime(quarter+1);
			}

			for (TPlayer pl : calcGame.getTeam1().getPlayers()) {
				pl.getStatistics().set("MIN", 0);
				pl.getStatistics().set("LAST_IN", 0);
				pl.getStatistics().set("IN", 0);
			}
			for (TPlayer pl : calcGame.getTeam2().getPlayers()) {
				pl.getStatistics().set("MIN", 0);
				pl.getStatistics().set("LAST_IN", 0);
				pl.getStatistics().set("IN", 0);
			}

			for (TAction a : game.getActions()) {
				// Before the first action at or after secsFrom is replayed, minutes played so far are
				// discarded and every clock restarts at secsFrom. range0 makes this happen only once.
				if (range0 == 0 && Utils.dateToSecs(a.getGameTime())>=secsFrom) {
					for (TPlayer pl : calcGame.getTeam1().getPlayers()) {
						pl.getStatistics().set("MIN", 0);
						pl.getStatistics().set("LAST_IN", secsFrom);
					}
					for (TPlayer pl : calcGame.getTeam2().getPlayers()) {
						pl.getStatistics().set("MIN", 0);
						pl.getStatistics().set("LAST_IN", secsFrom);
					}
					range0 = 1;
				}

				type = a.getActionType();
				// Substitutions are walked from the start of the game, not just the window, and
				// none after secsTo is taken; other action types never reach processAction here.
				if (type == TActionFactory.TActionType.Substitution && Utils.dateToSecs(a.getGameTime())<=secsTo)
					calcGame.processAction(a);
			}
			// Players still marked IN at the window's end are credited the seconds since LAST_IN:
			// LAST_IN 420 and secsTo 600 adds 180 to MIN.
			for (TPlayer pl : calcGame.getTeam1().getPlayers())
				if (pl.getStatistics().get("IN").intValue() == 1) {
					pl.getStatistics().inc("MIN", secsTo-pl.getStatistics().get("LAST_IN").intValue());
					pl.getStatistics().set("LAST_IN", secsTo);
				}
			for (TPlayer pl : calcGame.getTeam2().getPlayers())
				if (pl.getStatistics().get("IN").intValue() == 1) {
					pl.getStatistics().inc("MIN", secsTo-pl.getStatistics().get("LAST_IN").intValue());
					pl.getStatistics().set("LAST_IN", secsTo);
				}
		}
	}

	@Override
	public void fill() throws JRException {
		// super.fill must run first: it fills the shared parameters, and its Game entry is later
		// replaced by calcGame so the template shows the window's figures.
		super.fill();

		try {
			generateData();
			extendedStats.calculateAdditionalStatistics(calcGame);
		} catch (Exception e) {
			throw new JRException(e);
		}

		// Load sub reports
		JasperReport subReportTeam1 = (JasperReport)JRLoader.loadObject(getClass().getResourceAsStream("/reports/BoxscoreSub.jasper"));
		// Each team gets its own loaded copy of the same sub-report and its own parameter map.
		Map<String,Object> subParametersTeam1 = new HashMap<String,Object>();
		subParametersTeam1.put("Team", calcGame.getTeam1());
		subParametersTeam1.put("R", resources);
		JasperReport subReportTeam2 = (JasperReport)JRLoader.loadObject(getClass().getResourceAsStream("/reports/BoxscoreSub.jasper"));
		Map<String,Object> subParametersTeam2 = new HashMap<String,Object>();
		subParametersTeam2.put("Team", calcGame.getTeam2());
		subParametersTeam2.put("R", resources);
		
		// Populate extended values
		parameters.put("Game", calcGame);
		parameters.put("Team1Report", subReportTeam1);
		parameters.put("Team1DS", new BoxscoreDataSource(calcGame.getTeam1()));
		parameters.put("Team1Params", subParametersTeam1);
		parameters.put("Team2Report", subReportTeam2);
		parameters.put("Team2DS", new BoxscoreDataSource(calcGame.getTeam2()));
		parameters.put("Team2Params", subParametersTeam2);

		parameters.put("FastBreakPoints", extendedStats.getFastBreakPoints());
		parameters.put("SecondChancePoints", extendedStats.getSecondChancePoints());
		parameters.put("PointsFromTurnover", extendedStats.getPointsFromTurnover());
		parameters.put("PointsInThePaint", extendedStats.getPointsInThePaint());
		parameters.put("BiggestLead", extendedStats.getBiggestLead());
		parameters.put("BiggestScoringRun", extendedStats.getBiggestScoringRun());
		parameters.put("ScoreAfterRunA", extendedStats.getScoreAfterRunA());
		parameters.put("ScoreAfterRunB", extendedStats.getScoreAfterRunB());
		parameters.put("LeadChanges", extendedStats.getLeadChanges());
		parameters.put("TimesTied", extendedStats.getTimesTied());
		parameters.put("StartersBench", extendedStats.getStartersBench());
		parameters.put("Scoring5Min", extendedStats.getScoring5MinutesIntervals());
		parameters.put("TimeLeading", extendedStats.getTimeLeading());

		// Quarters past the configured count are extra periods numbered from one: with four
		// quarters, quarter 5 gets R.TitleStats1 with 1. Full is true only for the whole-game
		// title.
		if (quarter > 0 && quarter <= conf.getInt("quarters")) {
			parameters.put("Title", String.format(resources.getString("R.TitleStats0"), quarter));
			parameters.put("Full",false);
		} else if (quarter > 0 && quarter > conf.getInt("quarters")){
			parameters.put("Title", String.format(resources.getString("R.TitleStats1"), quarter - conf.getInt("quarters")));
			parameters.put("Full",false);
		} else if (secsFrom > 0 || secsTo > 0) {
			// Bounds appear as minutes and seconds, so 330 gives 5 and 30.
			parameters.put("Title", String.format(resources.getString("R.TitleStats2"), secsFrom/60, secsFrom%60, secsTo/60, secsTo%60));
			parameters.put("Full",false);
		} else {
			parameters.put("Title", resources.getString("R.TitleStats3"));
			parameters.put("Full",true);
		}

		// The main template gets an empty data source; all it shows comes through parameters.
		print = JasperFillManager.fillReport(getClass().getResourceAsStream("/reports/Boxscore.jasper"), parameters, new JREmptyDataSource());
	}
}
