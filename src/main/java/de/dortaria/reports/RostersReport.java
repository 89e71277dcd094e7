/*
 * Builds the rosters report from two copies of the RostersSub sub-report, one per team. fill loads
 * each copy and gives it the team and resources as parameters. It then places the sub-report, a
 * TeamDataSource over that team's players and the parameter map into the main report's parameters
 * under Team1 and Team2 keys. The main Rosters template is filled with an empty data source, so
 * all team content reaches it through those parameters.
 */
package de.dortaria.reports;

import de.dortaria.beans.TGame;
import de.dortaria.beans.TTeam;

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

/**
 * Creates the team rosters report.
 *
 */
public class RostersReport extends GenericReport {

    /**
     * Creates the report.
     * 
     * @param game Game to be printed.
     * @param resources Resources for internationalisation.
     */
    public RostersReport(TGame game, ResourceBundle resources) {
        super(game, resources);
    }

    /**
     * Covers the raw Map types of the sub-report parameter maps.
     */
    @SuppressWarnings("unchecked")
    @Override
    public void fill() throws JRException {
        super.fill();
        // Report model contains sub-reports
        JasperReport sub1 = (JasperReport)JRLoader.loadObject(getClass().getResourceAsStream("/reports/RostersSub.jasper"));
        Map subParams1 = new HashMap();
        subParams1.put("Team", game.getTeam1());
        subParams1.put("R", resources);
        JasperReport sub2 = (JasperReport)JRLoader.loadObject(getClass().getResourceAsStream("/reports/RostersSub.jasper"));
        Map subParams2 = new HashMap();
        subParams2.put("Team", game.getTeam2());
        subParams2.put("R", resources);
        
        parameters.put("Team1Report", sub1);
        parameters.put("Team1DS", new TeamDataSource(game.getTeam1()));
        parameters.put("Team1Params", subParams1);
        parameters.put("Team2Report", sub2);
        parameters.put("Team2DS", new TeamDataSource(game.getTeam2()));
        parameters.put("Team2Params", subParams2);
        // JREmptyDataSource with no arguments yields a single empty record, so the main report's
        // detail is rendered once.
        print = JasperFillManager.fillReport(getClass().getResourceAsStream(
                "/reports/Rosters.jasper"), parameters,
                new JREmptyDataSource());
    }

    /**
     * Provides player information for each team.
     */
    class TeamDataSource implements JRDataSource {
        /**
         * Before the first record; next() moves it to 0.
         */
        private int index = -1;
        private TTeam team;
        
        TeamDataSource(TTeam t) {
            team = t;
        }

        public Object getFieldValue(JRField field) throws JRException {
            Object ret = null;
            String name = field.getName();
            if ("player".equals(name)) {
                // The only field served, returning the player object at the current index; other
                // names get null.
                ret = team.getPlayers().get(index);
            }
            return ret;
        }

        public boolean next() throws JRException {
            // Reads the list size on every call, so it follows the team's current player list.
            return ++index < team.getPlayers().size();
        }
    }
}
