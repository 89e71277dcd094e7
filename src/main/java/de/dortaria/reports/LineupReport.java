/*
 * Computes, for each of the two teams, every player combination that was on the court together,
 * with its playing seconds and its points for minus points against, and passes both lists to the
 * master Lineup report as subreport data. fill builds one LineupDataSource per team, calls its
 * prepareData, and only then hands it to JasperReports. prepareData replays the game's actions in
 * order, keeping the current on-court list up to date and crediting time and points to that group.
 * The master report runs over an empty data source and gets everything through report parameters.
 */
package de.dortaria.reports;

import de.dortaria.actions.TAction;
import de.dortaria.actions.TActionFactory;
import de.dortaria.actions.TFreeThrowAction;
import de.dortaria.actions.TShotAction;
import de.dortaria.actions.TSubstitutionAction;
import de.dortaria.beans.TGame;
import de.dortaria.beans.TLineup;
import de.dortaria.beans.TPlayer;
import de.dortaria.netcasting.Utils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.ResourceBundle;

import net.sf.jasperreports.engine.JRDataSource;
import net.sf.jasperreports.engine.JREmptyDataSource;
import net.sf.jasperreports.engine.JRException;
import net.sf.jasperreports.engine.JRField;
import net.sf.jasperreports.engine.JasperFillManager;
import net.sf.jasperreports.engine.JasperReport;
import net.sf.jasperreports.engine.util.JRLoader;

public class LineupReport extends GenericReport
{
    public LineupReport(TGame aGame, ResourceBundle resources)
    {
        super(aGame, resources);
    }

    @SuppressWarnings("unchecked")
    @Override
    public void fill() throws JRException
    {
        // The base fill runs first, so the parameters map it prepares exists before the team
        // entries are added to it.
        super.fill();
        try
        {
            JasperReport jasperReport = (JasperReport)JRLoader.loadObject(getClass().getResourceAsStream("/reports/LineupSub.jasper"));
            Map<Object, Object> jasperParams = new HashMap<Object, Object>();
            jasperParams.put("Team", game.getTeam1());
            jasperParams.put("R", resources);
            // The subreport is loaded a second time so that each team has its own JasperReport
            // object next to its own parameter map.
            JasperReport jasperReport2 = (JasperReport)JRLoader.loadObject(getClass().getResourceAsStream("/reports/LineupSub.jasper"));
            Map<Object, Object> jasperParams2 = new HashMap<Object, Object>();
            jasperParams2.put("Team", game.getTeam2());
            jasperParams2.put("R", resources);

            parameters.put("Team1Report", jasperReport);
            LineupDataSource ds = new LineupDataSource(1);
            ds.prepareData();
            parameters.put("Team1DS", ds);
            parameters.put("Team1Params", jasperParams);
            parameters.put("Team2Report", jasperReport2);
            ds = new LineupDataSource(2);
            ds.prepareData();
            parameters.put("Team2DS", ds);
            parameters.put("Team2Params", jasperParams2);

            // Any failure here, including a JRException from loading or filling, is caught and
            // wrapped in a new JRException.
            print = JasperFillManager.fillReport(getClass().getResourceAsStream("/reports/Lineup.jasper"), parameters, new JREmptyDataSource());
        }
        catch (Exception ex)
        {
            throw new JRException(ex);
        }
    }

    /**
     * Yields one row per distinct lineup of a single team. prepareData must run before the report
     * calls next. The index cannot be reset, so each instance can be read only once.
     */
    class LineupDataSource implements JRDataSource
    {
        private List<TLineup> lineups = new ArrayList<TLineup>();
        private int index = -1;
        /**
         * Team number, 1 or 2, matched against action.getTeam() to tell own actions from the
         * opponent's.
         */
        private int teamIndex;

        LineupDataSource(int teamIndex)
        {
            this.teamIndex = teamIndex;
        }

        /**
         * Returns the first stored lineup whose containsAll accepts the given player list. If none
         * does, it adds a new TLineup built from that list. Repeated visits by the same group
         * therefore add to one entry.
         */
        private TLineup getCurrentLineup(List<TPlayer> aPlayers)
        {
            for (TLineup lineup : lineups)
            {
                if (lineup.containsAll(aPlayers))
                {
                    return lineup;
                }
            }

            TLineup lineup = new TLineup(aPlayers);
            lineups.add(lineup);
            return lineup;
        }

        void prepareData()
        {
            // Players currently on court. It starts empty, so anything counted before this team's
            // first substitution goes to the lineup built from an empty list.
            List<TPlayer> players = new ArrayList<TPlayer>();
            int lastSecs = 0;
            for (TAction action : game.getActions())
            {
                if (action.getActionType() == TActionFactory.TActionType.Substitution && action.getTeam() == teamIndex)
                {
                    TSubstitutionAction subsAction = (TSubstitutionAction)action;
                    TPlayer pin = game.findPlayer(teamIndex, subsAction.getPlayerIn());
                    TPlayer pout = game.findPlayer(teamIndex, subsAction.getPlayer());
                    // Elapsed time is handed to the lineup that was on court before the players
                    // are swapped. For example, a substitution at 120 seconds with lastSecs 0 adds
                    // 120 seconds to the old group, and only then does the list change. Several
                    // substitutions at the same second credit time only once.
                    int secs = Utils.dateToSecs(action.getGameTime());
                    if (secs != lastSecs)
                    {
                        TLineup lineup = getCurrentLineup(players);
                        lineup.addSeconds(secs - lastSecs);
                        lastSecs = secs;
                    }
                    // A player that findPlayer cannot resolve is skipped, so a one-sided
                    // substitution only adds or only removes.
                    if (pout != null)
                    {
                        players.remove(pout);
                    }
                    if (pin != null)
                    {
                        players.add(pin);
                    }
                    continue;
                }

                // The cast is reached only when the type is Shot, because && short-circuits. A
                // made basket counts for the current lineup when it is this team's shot and
                // against it when it is the opponent's.
                if (action.getActionType() == TActionFactory.TActionType.Shot && ((TShotAction)action).getMade() == TShotAction.TShotMade.Made)
                {
                    TShotAction shotAction = (TShotAction)action;
                    TLineup lineup = getCurrentLineup(players);
                    if (shotAction.getTeam() == teamIndex)
                    {
                        lineup.addPoints(shotAction.getPoints());
                    }
                    else
                    {
                        lineup.addPoints(-shotAction.getPoints());
                    }
                    continue;
                }

                if (action.getActionType() == TActionFactory.TActionType.FreeThrow && ((TFreeThrowAction)action).getMade() == TFreeThrowAction.TFreeThrowMade.Made)
                {
                    TLineup lineup = getCurrentLineup(players);
                    if (action.getTeam() == teamIndex)
                    {
                        lineup.addPoints(1);
                    }
                    else
                    {
                        lineup.addPoints(-1);
                    }
                }
            }
            // Time from the last substitution up to the game's current time is credited to the
            // lineup still on court.
            int secs = Utils.dateToSecs(game.getCurrentTime());
            if (secs != lastSecs)
            {
                TLineup lineup = getCurrentLineup(players);
                lineup.addSeconds(secs - lastSecs);
                lastSecs = secs;
            }
            // The order comes from TLineup's own compareTo.
            Collections.sort(lineups);
        }

        public Object getFieldValue(JRField field) throws JRException
        {
            // Every field receives the whole TLineup, whatever field is asked for, so the
            // subreport reads its values from that object.
            return lineups.get(index);
        }

        public boolean next() throws JRException
        {
            index++;
            return (index < lineups.size());
        }
    }
}
