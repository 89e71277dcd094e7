/*
 * Computes derived game statistics in one pass over a game's actions, in order, keeping a running
 * score for team A (team 1) and team B. Made shots and free throws feed the interval scores,
 * leads, ties, runs, point categories and time leading; rebounds and assists feed only the
 * starter-versus-bench counts. All results are held in the fields below as TScore pairs, where A
 * is one team's value and B the other's. The fields are set only by init in the constructor and
 * are never reset, so one instance expects a single call to calculateAdditionalStatistics.
 */
package de.dortaria.beans;

import de.dortaria.actions.TAction;
import de.dortaria.actions.TActionFactory;
import de.dortaria.actions.TFreeThrowAction;
import de.dortaria.actions.TShotAction;
import de.dortaria.netcasting.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TExtendedStats {

	/**
	 * Entry k holds the score as the clock passed 300*(k+1) seconds, before any action after that
	 * boundary.
	 */
	private List<TScore> scoring5MinutesIntervals; // Score of team A and team B at each 5-minute interval of the
	// game
	private TScore biggestLead;
	private TScore biggestLeadTime; // Time in seconds of when the biggest leads were reached
	/**
	 * Compared with >=, so a later run of equal length replaces an earlier one.
	 */
	private TScore biggestScoringRun; // Maximum number of consecutive points of a team without the opponent having
	// scored
	private TScore scoreAfterRunA; // Score after team A has scored the biggestScoringRunA
	private TScore scoreAfterRunB; // Score after team B has scored the biggestScoringRunB
	/**
	 * Fast-break, second-chance, turnover and paint totals add the points of each made shot or
	 * free throw carrying that flag.
	 */
	private TScore fastBreakPoints;
	private TScore secondChancePoints;
	private TScore pointsFromTurnover;
	private TScore pointsInThePaint;
	/**
	 * Seconds each team was ahead, credited between scoring actions by the score just before each
	 * one.
	 */
	private TScore timeLeading;
	/**
	 * Counted only when the leading side flips; a tie in between keeps the last leader.
	 */
	private int leadChanges;
	private int timesTied;
	/**
	 * Keys combine Pts, Reb or Ass with Sta or Ben; a player whose STA statistic is 1 counts as a
	 * starter, any other value as bench.
	 */
	private Map<String, TScore> startersBench;
	/**
	 * Used only to test whether a shot's coordinates lie in the paint.
	 */
	private TCourt court = new TCourt();

	public TExtendedStats() {
		init();
	}

	private void init() {
		scoring5MinutesIntervals = new ArrayList<>();
		biggestLead = new TScore();
		biggestLeadTime = new TScore();
		biggestScoringRun = new TScore();
		scoreAfterRunA = new TScore();
		scoreAfterRunB = new TScore();
		// Starts at 1 so the opening 0-0 counts as a tie.
		timesTied = 1;
		leadChanges = 0;
		fastBreakPoints = new TScore();
		pointsFromTurnover = new TScore();
		secondChancePoints = new TScore();
		pointsInThePaint = new TScore();
		startersBench = new HashMap<>();
		startersBench.put("PtsSta", new TScore());
		startersBench.put("PtsBen", new TScore());
		startersBench.put("RebSta", new TScore());
		startersBench.put("RebBen", new TScore());
		startersBench.put("AssSta", new TScore());
		startersBench.put("AssBen", new TScore());
		timeLeading = new TScore();
	}

	public void calculateAdditionalStatistics(TGame game) {
		// runTeam 0 means no scoring run has started yet; lastLeader is 1 for A, -1 for B and 0
		// before anyone has led.
		int points, scoreA = 0, scoreB = 0, runTeam = 0, runPoints = 0;
		int lastLeader = 0;
		int lastTime = 0;
		Boolean scoreAction;
		TFreeThrowAction freeThrowAction;
		TShotAction shotAction;

		for (TAction action : game.getActions()) {
			int time = Utils.dateToSecs(action.getGameTime());

			// Update the 5-minute intervals
			while (time / 300 > scoring5MinutesIntervals.size()) {
				// A gap in the actions adds one entry per skipped boundary, all with the same
				// score; e.g. an action at 650 seconds on an empty list adds two entries.
				scoring5MinutesIntervals.add(new TScore(scoreA, scoreB));
			}
			// Each action stamped exactly on a boundary rewrites the last entry with the score
			// before it, so earlier actions in that same second are included. Time 0 is skipped
			// because the list is still empty.
			if (time % 300 == 0 && scoring5MinutesIntervals.size() > 0) {
				TScore score = scoring5MinutesIntervals.get(scoring5MinutesIntervals.size() - 1);
				score.setScoreA(scoreA);
				score.setScoreB(scoreB);
			}

			scoreAction = false;
			points = 0;
			TStatistics stats = game.getStats(action.getTeam(), action.getPlayer());
			// The cast runs only after the type check succeeds, since && stops at the first false
			// operand.
			if ((action.getActionType() == TActionFactory.TActionType.FreeThrow)
					&& (((TFreeThrowAction) action).getMade() == TFreeThrowAction.TFreeThrowMade.Made)) {
				freeThrowAction = (TFreeThrowAction) action;
				scoreAction = true;
				points = 1;
				// Any team value other than 1 is scored for team B.
				if (action.getTeam() == 1) {
					scoreA++;
					if (freeThrowAction.isFastBreak()) {
						fastBreakPoints.incScoreA(1);
					}
					if (freeThrowAction.isFromTurnover()) {
						pointsFromTurnover.incScoreA(1);
					}
					if (freeThrowAction.isSecondChance()) {
						secondChancePoints.incScoreA(1);
					}
					if (stats.get("STA") == 1) {
						startersBench.get("PtsSta").incScoreA(1);
					} else {
						startersBench.get("PtsBen").incScoreA(1);
					}
				} else {
					scoreB++;
					if (freeThrowAction.isFastBreak()) {
						fastBreakPoints.incScoreB(1);
					}
					if (freeThrowAction.isFromTurnover()) {
						pointsFromTurnover.incScoreB(1);
					}
					if (freeThrowAction.isSecondChance()) {
						secondChancePoints.incScoreB(1);
					}
					if (stats.get("STA") == 1) {
						startersBench.get("PtsSta").incScoreB(1);
					} else {
						startersBench.get("PtsBen").incScoreB(1);
					}
				}
			} else if ((action.getActionType() == TActionFactory.TActionType.Shot)
					&& (((TShotAction) action).getMade() == TShotAction.TShotMade.Made)) {
				shotAction = (TShotAction) action;
				scoreAction = true;
				points = shotAction.getPoints();
				if (action.getTeam() == 1) {
					scoreA += points;
					if (shotAction.isFastBreak()) {
						fastBreakPoints.incScoreA(points);
					}
					if (shotAction.isFromTurnover()) {
						pointsFromTurnover.incScoreA(points);
					}
					if (shotAction.isSecondChance()) {
						secondChancePoints.incScoreA(points);
					}
					// The shot coordinates are packed into a TScore as an x/y pair for the paint
					// test.
					if (court.isInPaint(new TScore(shotAction.getCoordX(), shotAction.getCoordY()))) {
						pointsInThePaint.incScoreA(points);
					}
					if (stats.get("STA") == 1) {
						startersBench.get("PtsSta").incScoreA(points);
					} else {
						startersBench.get("PtsBen").incScoreA(points);
					}
				} else {
					scoreB += points;
					if (shotAction.isFastBreak()) {
						fastBreakPoints.incScoreB(points);
					}
					if (shotAction.isFromTurnover()) {
						pointsFromTurnover.incScoreB(points);
					}
					if (shotAction.isSecondChance()) {
						secondChancePoints.incScoreB(points);
					}
					if (court.isInPaint(new TScore(shotAction.getCoordX(), shotAction.getCoordY()))) {
						pointsInThePaint.incScoreB(points);
					}
					if (stats.get("STA") == 1) {
						startersBench.get("PtsSta").incScoreB(points);
					} else {
						startersBench.get("PtsBen").incScoreB(points);
					}
				}
			} else if (action.getActionType() == TActionFactory.TActionType.Rebound) {
				if (action.getTeam() == 1) {
					if (stats.get("STA") == 1) {
						startersBench.get("RebSta").incScoreA(1);
					} else {
						startersBench.get("RebBen").incScoreA(1);
					}
				} else {
					if (stats.get("STA") == 1) {
						startersBench.get("RebSta").incScoreB(1);
					} else {
						startersBench.get("RebBen").incScoreB(1);
					}
				}

			} else if (action.getActionType() == TActionFactory.TActionType.Assist) {
				if (action.getTeam() == 1) {
					if (stats.get("STA") == 1) {
						startersBench.get("AssSta").incScoreA(1);
					} else {
						startersBench.get("AssBen").incScoreA(1);
					}
				} else {
					if (stats.get("STA") == 1) {
						startersBench.get("AssSta").incScoreB(1);
					} else {
						startersBench.get("AssBen").incScoreB(1);
					}
				}
			}
			// Leads, ties, lead changes, runs and time leading change only on actions that add
			// points.
			if (scoreAction) {
				// A strictly larger margin is needed to replace the record, so the time kept is
				// the first moment that margin was reached; a 12-point lead at 600 and again at
				// 900 keeps 600.
				if (scoreA - scoreB > biggestLead.getScoreA()) {
					biggestLead.setScoreA(scoreA - scoreB);
					biggestLeadTime.setScoreA(time);
				}

				if (scoreB - scoreA > biggestLead.getScoreB()) {
					biggestLead.setScoreB(scoreB - scoreA);
					biggestLeadTime.setScoreB(time);
				}

				if (scoreA == scoreB) {
					timesTied++;
				}
				// Example: A leads 10-8, B ties 10-10 with lastLeader still 1, then B scores to
				// 10-12 and one lead change is counted.
				if (((lastLeader == 1) && (scoreB > scoreA)) || ((lastLeader == -1) && (scoreA > scoreB))) {
					leadChanges++;
				}
				if (scoreA > scoreB) {
					lastLeader = 1;
				} else if (scoreB > scoreA) {
					lastLeader = -1;
				}

				// The run grows while the same team keeps scoring. When the other team scores, the
				// finished run is checked against the record. The stored score subtracts the
				// points just scored by the opponent. So if A runs 7 straight to 15-8 and B then
				// scores 2 (15-10), the record is 7 with 15-8.
				if (runTeam == action.getTeam()) {
					runPoints += points;
				} else {
					if ((runTeam == 1) && (runPoints >= biggestScoringRun.getScoreA())) {
						biggestScoringRun.setScoreA(runPoints);
						scoreAfterRunA.setScoreA(scoreA);
						scoreAfterRunA.setScoreB(scoreB - points);

					}
					if ((runTeam == 2) && (runPoints >= biggestScoringRun.getScoreB())) {
						biggestScoringRun.setScoreB(runPoints);
						scoreAfterRunB.setScoreA(scoreA - points);
						scoreAfterRunB.setScoreB(scoreB);
					}
					// The scoring team starts a new run with this action's points; on the first
					// scoring action, runTeam 0 matches neither record check.
					runPoints = points;
					runTeam = action.getTeam();
				}

				// After the run update, runTeam is the scoring team, so only that side loses this
				// action's points, giving the score just before the action.
				int scoreABefore = scoreA - (runTeam == 1 ? points : 0);
				int scoreBBefore = scoreB - (runTeam == 2 ? points : 0);

				// Example: lastTime 100 and A led 20-18; at 130 B scores 3, so A is credited 30
				// seconds. A tie before the action credits nobody.
				if (scoreABefore > scoreBBefore) {
					timeLeading.setScoreA(timeLeading.getScoreA() + time - lastTime);
				} else if (scoreABefore < scoreBBefore) {
					timeLeading.setScoreB(timeLeading.getScoreB() + time - lastTime);
				}

				// lastTime moves only on scoring actions, because the leader can change only when
				// points are scored.
				lastTime = time;

			}

		}
		// Time leading
		int time = Utils.dateToSecs(game.getCurrentTime());
		// After the last scoring action, the final leader is credited up to the game's current
		// time; the time > lastTime guard keeps a negative span from being added.
		if (scoreA > scoreB) {
			if (time > lastTime) {
				timeLeading.setScoreA(timeLeading.getScoreA() + time - lastTime);
			}
		} else if (scoreA < scoreB) {
			if (time > lastTime) {
				timeLeading.setScoreB(timeLeading.getScoreB() + time - lastTime);
			}
		}

	}

	/**
	 * Returns the live list, so callers see and can change this object's own state; the other
	 * getters likewise return the held TScore objects.
	 */
	public List<TScore> getScoring5MinutesIntervals() {
		return scoring5MinutesIntervals;
	}

	public TScore getBiggestLead() {
		return biggestLead;
	}

	public TScore getBiggestLeadTime() {
		return biggestLeadTime;
	}

	public TScore getBiggestScoringRun() {
		return biggestScoringRun;
	}

	public TScore getScoreAfterRunA() {
		return scoreAfterRunA;
	}

	public TScore getScoreAfterRunB() {
		return scoreAfterRunB;
	}

	public TScore getFastBreakPoints() {
		return fastBreakPoints;
	}

	public TScore getSecondChancePoints() {
		return secondChancePoints;
	}

	public TScore getPointsFromTurnover() {
		return pointsFromTurnover;
	}

	public TScore getPointsInThePaint() {
		return pointsInThePaint;
	}

	public TScore getTimeLeading() {
		return timeLeading;
	}

	public int getLeadChanges() {
		return leadChanges;
	}

	public int getTimesTied() {
		return timesTied;
	}

	/**
	 * Returns the live map keyed as described at the field.
	 */
	public Map<String, TScore> getStartersBench() {
		return startersBench;
	}

}
