/*
 * Builds the play-by-play report: one row per event, with the game clock, the running score when
 * points were made, and separate text columns for team 1 and team 2. prepareData replays the
 * game's actions one by one into a copy of the game. Each row is therefore formatted against a
 * game that holds only the actions up to that point, which gives running totals such as a player's
 * points so far. Follow-up actions that are not shots or free throws are merged into their
 * parent's row instead of getting their own. The starting players of each team go to the report as
 * two text parameters.
 */
package de.dortaria.reports;

import de.dortaria.actions.TAction;
import de.dortaria.actions.TActionFactory;
import de.dortaria.actions.TFreeThrowAction;
import de.dortaria.actions.TShotAction;
import de.dortaria.beans.TGame;
import de.dortaria.beans.TPlayer;
import de.dortaria.beans.TScore;
import de.dortaria.beans.TStatistics;
import de.dortaria.beans.TTeam;
import de.dortaria.netcasting.DBManager;
import de.dortaria.netcasting.Utils;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.ResourceBundle;

import net.sf.jasperreports.engine.JRDataSource;
import net.sf.jasperreports.engine.JRException;
import net.sf.jasperreports.engine.JRField;
import net.sf.jasperreports.engine.JasperFillManager;

public class PlayByPlayReport extends GenericReport
{
    private DBManager dbManager;

    public PlayByPlayReport(TGame aGame, DBManager aDBManager, ResourceBundle resources)
    {
        super(aGame, resources);
        dbManager = aDBManager;
    }

    /**
     * Produces "TeamName: A, B, C" from the players whose STA statistic is exactly 1, using each
     * player's toString. With no such player the result is just the team name followed by ": ".
     * The firstStarter flag keeps a separator out before the first name.
     */
    private String getStarters(TTeam aTeam)
    {
        StringBuffer starters = new StringBuffer();
        starters.append(aTeam.getName());
        starters.append(": ");
        boolean firstStarter = true;
        for (TPlayer player : aTeam.getPlayers())
        {
            if (player.getStatistics().get("STA").intValue() == 1)
            {
                if (!firstStarter)
                {
                    starters.append(", ");
                }
                firstStarter = false;
                starters.append(player);
            }
        }

        return starters.toString();
    }

    @Override
    public void fill() throws JRException
    {
        // The base fill sets up the parameters map before the starters are added to it.
        super.fill();
        PBPDataSource ds = new PBPDataSource();
        try
        {
            // Records are built before fillReport is called, because the report reads them through
            // next and getFieldValue.
            ds.prepareData();

            parameters.put("Starters1", getStarters(game.getTeam1()));
            parameters.put("Starters2", getStarters(game.getTeam2()));

            print = JasperFillManager.fillReport(getClass().getResourceAsStream("/reports/PlayByPlay.jasper"), parameters, ds);
        }
        catch (Exception ex)
        {
            // Any exception, including the SQLException declared by prepareData, is wrapped in a
            // JRException.
            throw new JRException(ex);
        }
    }

    /**
     * Holds the prepared rows and hands them to JasperReports one at a time. The index starts at
     * -1 and is never reset, so an instance can be read only once.
     */
    class PBPDataSource implements JRDataSource
    {
        private List<PBPRecord> records = new ArrayList<PBPRecord>();
        private int index = -1;

        @SuppressWarnings("unchecked")
        void prepareData() throws SQLException
        {
            // The copy starts with no actions. Each action is added just before it is formatted,
            // so score and statistics lookups see only what had happened by then.
            TGame virtualGame = (TGame)Utils.copy(game);
            virtualGame.setActions(new ArrayList<TAction>());
            for (TAction action : game.getActions())
            {
                // Child actions are normally skipped here, because formatLine appends them under
                // their parent. Child shots and free throws still pass, so they are added in
                // sequence and get their own row.
                if (action.getParentAction() != null)
                {
                    if (action.getActionType() != TActionFactory.TActionType.FreeThrow && action.getActionType() != TActionFactory.TActionType.Shot)
                    {
                        continue;
                    }
                }
                virtualGame.addAction(action);
                PBPRecord record = formatLine(virtualGame, action);
                if (record != null)
                {
                    records.add(record);
                }
            }
        }

        private PBPRecord formatLine(TGame game, TAction action)
        {
            // Actions whose team is not 1 or 2 produce no row and are never added to the replay
            // game.
            if (action.getTeam() > 0 && action.getTeam() <= 2)
            {
                //Eliminate unidentified substitutions
                if (action.getActionType() == TActionFactory.TActionType.Substitution && action.getPlayer() == 0)
                {
                    return null;
                }

                PBPRecord record = new PBPRecord();
                record.quarter = action.getQuarter();
                record.time = Utils.formatTime(action.getGameTime(), action.getQuarter());
                // A score is recorded only for made shots and made free throws. For any other row
                // it stays null, and getFieldValue reports 0 for it.
                if ((action.getActionType() == TActionFactory.TActionType.Shot && (((TShotAction)action).getMade() == TShotAction.TShotMade.Made)) ||
                    (action.getActionType() == TActionFactory.TActionType.FreeThrow && (((TFreeThrowAction)action).getMade() == TFreeThrowAction.TFreeThrowMade.Made)))
                {
                    record.score = new TScore(game.getTeam1().getTotalStatistics().get("PTS").intValue(), game.getTeam2().getTotalStatistics().get("PTS").intValue());
                }
                // Column 0 holds team 1 and column 1 holds team 2. The other column stays null
                // unless a child action of that team fills it.
                record.text[action.getTeam() - 1] = actionToString(action, game);
                for(TAction childAction : action.getChildActions())
                {
                    if (childAction.getActionType() == TActionFactory.TActionType.FreeThrow || childAction.getActionType() == TActionFactory.TActionType.Shot)
                    {
                        //Shooting chain is already displayed
                        continue;
                    }
                    // A non-shot child is added to the replay game before it is described, so its
                    // statistic counts include it. A child whose team is outside 1 to 2 is still
                    // added but gets no text.
                    game.addAction(childAction);
                    if (childAction.getTeam() > 0 && childAction.getTeam() <= 2)
                    {
                        // Lines for the same team in one row are joined with a newline. An empty
                        // column is first set to "" so the += does not add the text "null".
                        if (record.text[childAction.getTeam() - 1] != null)
                        {
                            record.text[childAction.getTeam() - 1] += "\n";
                        }
                        else
                        {
                            record.text[childAction.getTeam() - 1] = "";
                        }
                        record.text[childAction.getTeam() - 1] += actionToString(childAction, game);
                    }
                }

                return record;
            }

            return null;
        }

        private String actionToString(TAction action, TGame game)
        {
            StringBuffer text = new StringBuffer();
            // Index 4 of the description leads most lines and falls back to the localized "Team"
            // string when it is null. The array entries used here are 1, 4 and 5.
            String[] desc = action.getDescription(game, resources);
            if (desc[4] == null)
            {
                desc[4] = resources.getString("Team");
            }
            // Any team number other than 1 selects team 2. Only Foul uses this, for its team foul
            // count.
            TTeam team = action.getTeam() == 1 ? game.getTeam1() : game.getTeam2();
            TStatistics stats = game.getStats(action.getTeam(), action.getPlayer());
            switch (action.getActionType())
            {
                // Made shots and free throws end with the player's running point total. For
                // example "X desc (detail, 12 PTS)", using the localized label. Misses show only
                // the description detail.
                case Shot:
                    text.append(desc[4]);
                    text.append(" ");
                    text.append(desc[1]);
                    text.append(" (");
                    text.append(desc[5]);
                    if (((TShotAction)action).getMade() == TShotAction.TShotMade.Made)
                    {
                        text.append(", ");
                        text.append(stats.get("PTS"));
                        text.append(" ");
                        text.append(resources.getString("R.PTS"));
                    }
                    text.append(")");
                    break;
                case FreeThrow:
                    text.append(desc[4]);
                    text.append(" ");
                    text.append(desc[1]);
                    text.append(" (");
                    text.append(desc[5]);
                    if (((TFreeThrowAction)action).getMade() == TFreeThrowAction.TFreeThrowMade.Made)
                    {
                        text.append(", ");
                        text.append(stats.get("PTS"));
                        text.append(" ");
                        text.append(resources.getString("R.PTS"));
                    }
                    text.append(")");
                    break;
                case Assist:
                    text.append(desc[4]);
                    text.append(" ");
                    text.append(desc[1]);
                    text.append(" (");
                    text.append(stats.get("AS"));
                    text.append(" ");
                    text.append(resources.getString("R.AS"));
                    text.append(")");
                    break;
                case Rebound:
                    text.append(desc[4]);
                    text.append(" ");
                    text.append(desc[1]);
                    text.append(" (");
                    // The rebound count is offensive plus defensive rebounds, read as ints and
                    // summed. For example, RO 2 and RD 5 print 7.
                    text.append(stats.get("RO").intValue() + stats.get("RD").intValue());
                    text.append(" ");
                    text.append(resources.getString("R.Reb"));
                    text.append(")");
                    break;
                case Block:
                    text.append(desc[4]);
                    text.append(" ");
                    text.append(desc[1]);
                    text.append(" (");
                    text.append(stats.get("BS"));
                    text.append(" ");
                    text.append(resources.getString("R.BS"));
                    text.append(")");
                    break;
                case Turnover:
                    text.append(desc[4]);
                    text.append(" ");
                    text.append(desc[1]);
                    text.append(" (");
                    text.append(desc[5]);
                    text.append(", ");
                    text.append(stats.get("TO"));
                    text.append(" ");
                    text.append(resources.getString("R.TO"));
                    text.append(")");
                    break;
                case Steal:
                    text.append(desc[4]);
                    text.append(" ");
                    text.append(desc[1]);
                    text.append(" (");
                    text.append(stats.get("ST"));
                    text.append(" ");
                    text.append(resources.getString("R.ST"));
                    text.append(")");
                    break;
                case Substitution:
                    text.append(desc[1]);
                    text.append(": ");
                    text.append(desc[4]);
                    if (desc[5] != null && desc[5].length() > 0)
                    {
                        text.append(", ");
                        text.append(desc[5]);
                    }
                    break;
                case Timeout:
                    text.append(desc[1]);
                    break;
                case Foul:
                    text.append(desc[4]);
                    text.append(" ");
                    text.append(desc[1]);
                    text.append(" (");
                    // The player's personal foul count is shown only when the foul has a player
                    // number above zero. Team fouls are always shown, and description entry 5 goes
                    // on its own line when it is present.
                    if (action.getPlayer() > 0)
                    {
                        text.append(resources.getString("Player"));
                        text.append(" ");
                        text.append(stats.get("PF"));
                        text.append(", ");
                    }
                    text.append(resources.getString("Team"));
                    text.append(" ");
                    text.append(team.getTeamFouls());
                    text.append(")");
                    if (desc[5] != null && desc[5].length() > 0)
                    {
                        text.append("\n");
                        text.append(desc[5]);
                    }
                    break;
            }
            // Action types without a case in the switch give an empty string.
            return text.toString();
        }

        public Object getFieldValue(JRField field) throws JRException
        {
            // A field name that none of the branches match is filled with null.
            Object value = null;
            PBPRecord record = records.get(index);
            if ("quarter".equals(field.getName()))
            {
                value = record.quarter;
            }
            else if ("time".equals(field.getName()))
            {
                value = record.time;
            }
            else if ("scoreA".equals(field.getName()))
            {
                value = record.score != null ? record.score.getScoreA() : 0;
            }
            else if ("scoreB".equals(field.getName()))
            {
                value = record.score != null ? record.score.getScoreB() : 0;
            }
            else if ("textA".equals(field.getName()))
            {
                value = record.text[0];
            }
            else if ("textB".equals(field.getName()))
            {
                value = record.text[1];
            }
            return value;
        }

        public boolean next() throws JRException
        {
            index++;
            return (index < records.size());
        }
    }

    /**
     * One row of the play-by-play. text[0] and text[1] are the team 1 and team 2 columns, and
     * either may be null. score is null when the row scored no points.
     */
    class PBPRecord
    {
        public int quarter;
        public String time;
        public TScore score;
        public String[] text = new String[2];
    }

}
