/*
 * Checks that the 5-minute scoring intervals of TExtendedStats do not pick up points scored after
 * a long gap. It uses the first 16 actions of the test game, with two of them moved past the
 * ten-minute mark.
 */
package de.dortaria.beans;

import de.dortaria.actions.TAction;
import de.dortaria.netcasting.Utils;
import de.dortaria.netcasting.XMLManager;

import java.util.ArrayList;
import java.util.List;

import junit.framework.TestCase;

public class TExtendedStatsTest extends TestCase {

	/** After ten minutes without an action, both 5-minute marks keep the score of that time. */
	public void testIntervalsAfterQuietStretch() throws Exception {
		TGame game = new XMLManager().importGame("testgame.log");
		// The first 16 actions are copied into a new list, so setActions gets a list that is not a
		// view of the game's own one.
		List<TAction> actions = new ArrayList<TAction>(game.getActions().subList(0, 16));
		// Two made shots of team 1, at 10:30 and 10:40 of elapsed time
		actions.get(11).setGameTime(Utils.secsToDate(630));
		// 640 s is 10:40, ten seconds after the other shot at 630 s (10:30).
		actions.get(15).setGameTime(Utils.secsToDate(640));
		game.setActions(actions);
		TExtendedStats stats = new TExtendedStats();
		stats.calculateAdditionalStatistics(game);
		List<TScore> intervals = stats.getScoring5MinutesIntervals();
		// Both shots fall after the second mark, so its score A is still 0.
		assertEquals(2, intervals.size());
		assertEquals(0, intervals.get(1).getScoreA());
	}
}
