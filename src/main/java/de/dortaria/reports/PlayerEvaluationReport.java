/*
 * Builds the per-player evaluation report. fill runs the shared setup, then fills the compiled
 * PlayerEvaluation template through an inner data source that yields one record per player who has
 * playing time. For each record the template reads text fields, the statistics map and two images,
 * which are drawn on demand: a shot chart on the shared court and a score timeline on the shared
 * timeline, both sized in the constructor. The data source reads the game and resources inherited
 * from GenericReport. The charts reuse one court and one timeline object and reassign their
 * painter on every call.
 */
package de.dortaria.reports;

import de.dortaria.actions.TAction;
import de.dortaria.actions.TActionFactory;
import de.dortaria.actions.TFoulAction;
import de.dortaria.actions.TFreeThrowAction;
import de.dortaria.actions.TShotAction;
import de.dortaria.actions.TSubstitutionAction;
import de.dortaria.beans.TCourt;
import de.dortaria.beans.TGame;
import de.dortaria.beans.TPlayer;
import de.dortaria.beans.TScore;
import de.dortaria.beans.TTimeline;
import de.dortaria.netcasting.Utils;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.List;
import java.util.ResourceBundle;

import net.sf.jasperreports.engine.JRDataSource;
import net.sf.jasperreports.engine.JRException;
import net.sf.jasperreports.engine.JRField;
import net.sf.jasperreports.engine.JRImageRenderer;
import net.sf.jasperreports.engine.JasperFillManager;
import net.sf.jasperreports.engine.type.OnErrorTypeEnum;

/**
 * Creates the game player evaluation report.
 *
 */
public class PlayerEvaluationReport extends GenericReport {
    /**
     * Shared by every player's shot chart; only its painter changes per chart, so the size set in
     * the constructor has to match CHART_WIDTH and CHART_HEIGHT of each image.
     */
    private TCourt court = new TCourt();
    private TTimeline timeline;

    /** Width of the shot chart image. */
    public static int CHART_WIDTH = 400;

    /** Height of the shot chart image. */
    public static int CHART_HEIGHT = 300;

    /** Width of the score evolution chart image. */
    public static int TIMELINE_WIDTH = 600;

    /** Height of the score evolution image. */
    public static int TIMELINE_HEIGHT = 200;

    /**
     * Creates the report.
     * 
     * @param game Game to be printed.
     * @param resources Resources for internationalisation.
     */
    public PlayerEvaluationReport(TGame game, ResourceBundle resources) {
        super(game, resources);
        court.setSize(CHART_WIDTH, CHART_HEIGHT);

        // Created with a null second argument; the actions it draws are handed over per player in
        // createTimelineChart.
        timeline = new TTimeline(game, null);
        timeline.setSize(TIMELINE_WIDTH, TIMELINE_HEIGHT);
    }

    @Override
    public void fill() throws JRException {
        super.fill();
        // The compiled template is read from the classpath and filled with the parameters prepared
        // by super.fill(); the result is kept in the inherited print field.
        print = JasperFillManager.fillReport(getClass().getResourceAsStream(
                "/reports/PlayerEvaluation.jasper"), parameters,
                new EvaluationDataSource());
    }

    /**
     * Report datasource.
     */
    class EvaluationDataSource implements JRDataSource {
        /**
         * Starts before the first record: JasperReports calls next() before reading fields, which
         * moves it to 0, and reading a field before that would index -1.
         */
        private int index = -1;
        private List<TPlayer> players = new ArrayList<TPlayer>();
        /**
         * Drawing colors of team 1 and team 2, used to fill the on-court bars of the timeline.
         */
        private Color color1, color2;

        /**
         * Creates the shot chart image for the player.
         * 
         * @param player Player to create the image for.
         * @return The image.
         */
        private Image createShotChart(TPlayer player) {
            BufferedImage image = new BufferedImage(CHART_WIDTH, CHART_HEIGHT,
                    BufferedImage.TYPE_INT_RGB);
            Graphics2D gr = image.createGraphics();
            gr.setRenderingHint(RenderingHints.KEY_ANTIALIASING,
                    RenderingHints.VALUE_ANTIALIAS_ON);
            ReportPainter painter = new ReportPainter(gr);
            // The shared court is pointed at this image's painter before painting, so it draws
            // onto this chart and not onto the previous player's graphics.
            court.setPainter(painter);
            court.paintCourt();

            // Made shots are filled with the background color and missed shots are outlined with
            // the foreground color, because ReportPainter uses the background for fillOval and the
            // foreground for drawOval.
            painter.setBackground(40, 150, 0);
            painter.setForeground(200, 40, 0);
            for (TAction action : game.getActions()) {
                // A shot counts for the player only when both shirt number and team match, since
                // the same number may appear on both teams.
                if ((action.getActionType() == TActionFactory.TActionType.Shot)
                        && (action.getPlayer() == player.getShirtNumber())
                        && (action.getTeam() == player.getTeam())) {
                    TShotAction shot = (TShotAction) action;
                    // The court maps game coordinates to image pixels; the 8-pixel circle is then
                    // shifted by 4 so it centres on that point.
                    TScore coord = court.translateCoordinates(new TScore(shot
                            .getCoordX(), shot.getCoordY()));
                    if (shot.getMade() == TShotAction.TShotMade.Made) {
                        painter.fillOval(coord.x - 4, coord.y - 4, 8, 8);
                    } else {
                        painter.drawOval(coord.x - 4, coord.y - 4, 8, 8);
                    }
                }
            }

            gr.dispose();
            return image;
        }

        /**
         * Creates the score evolution timeline image.
         * 
         * @param player Player that played.
         * @return The image.
         */
        private Image createTimelineChart(TPlayer player) {
            BufferedImage image = new BufferedImage(TIMELINE_WIDTH,
                    TIMELINE_HEIGHT, BufferedImage.TYPE_INT_RGB);
            Graphics2D gr = image.createGraphics();
            gr.setRenderingHint(RenderingHints.KEY_ANTIALIASING,
                    RenderingHints.VALUE_ANTIALIAS_ON);
            ReportPainter painter = new ReportPainter(gr);
            timeline.setPainter(painter);
            // Cleared to white directly on the graphics, because a new TYPE_INT_RGB image starts
            // black.
            gr.setBackground(Color.WHITE);
            gr.clearRect(0, 0, TIMELINE_WIDTH, TIMELINE_HEIGHT);

            // Set the actions
            List<TAction> actions = new ArrayList<TAction>(); 
            for (TAction action : game.getActions()) {
                // Keeps the player's own actions except substitutions, plus fouls by the other
                // team whose received player has this shirt number; short-circuit evaluation makes
                // the TFoulAction cast run only after the type check succeeds.
                if (((action.getTeam() == player.getTeam())
                   &&(action.getPlayer() == player.getShirtNumber()))
                   &&(action.getActionType() != TActionFactory.TActionType.Substitution)) {
                    actions.add(action);
                } else if ((action.getActionType() == TActionFactory.TActionType.Foul)
                   &&(((TFoulAction)action).getPlayerReceived() == player.getShirtNumber())
                   &&(action.getTeam() != player.getTeam())) {
                    // Opponents's fouls drawn!
                    actions.add(action);
                }
            }
            // Replaces the shared timeline's action list with this player's actions before
            // drawing.
            timeline.setActions(actions);
            timeline.drawTimeline();

            // Draw the player milestones
            int totalSecs = Utils.dateToSecs(game.getCurrentTime());
            // Pixels per game second over 590 usable pixels with 60 seconds of slack: for 2400
            // seconds the factor is 590 / 2460, about 0.24, so second 1200 lands at x = 5 + 287.
            double factor = (TIMELINE_WIDTH * 1.0 - 10) / (totalSecs + 60);
            Integer startSecs = null;
            // points holds the running score indexed by team number minus one; plpoints snapshots
            // both scores when the player comes in.
            int[] plpoints = { 0, 0 };
            int[] points = { 0, 0 };
            // The bars are filled with the player's team color.
            if (player.getTeam() == 1) {
                painter.setBackground(color1.getRed(), color1.getGreen(),
                        color1.getBlue());
            } else {
                painter.setBackground(color2.getRed(), color2.getGreen(),
                        color2.getBlue());
            }
            for (TAction action : game.getActions()) {
                if ((action.getActionType() == TActionFactory.TActionType.Shot)
                        && (((TShotAction) action).getMade() == TShotAction.TShotMade.Made)) {
                    // Team numbers must be 1 or 2 here; any other value raises
                    // ArrayIndexOutOfBoundsException.
                    points[action.getTeam() - 1] += ((TShotAction) action)
                            .getPoints();
                } else if ((action.getActionType() == TActionFactory.TActionType.FreeThrow)
                        && (((TFreeThrowAction) action).getMade() == TFreeThrowAction.TFreeThrowMade.Made)) {
                    points[action.getTeam() - 1]++;
                } else if ((action.getActionType() == TActionFactory.TActionType.Substitution)
                        && (action.getTeam() == player.getTeam())) {
                    TSubstitutionAction subst = (TSubstitutionAction) action;
                    // An entry opens a stint by remembering the time and the score at that moment.
                    if (subst.getPlayerIn() == player.getShirtNumber()) {
                        startSecs = Utils.dateToSecs(subst.getGameTime());
                        plpoints[0] = points[0];
                        plpoints[1] = points[1];
                    } else if ((subst.getPlayer() == player.getShirtNumber())
                            && (startSecs != null)) {
                        // Leaving closes a stint opened by an earlier entry; an exit with no
                        // recorded entry draws nothing.
                        int endSecs = Utils.dateToSecs(subst.getGameTime());
                        // Draw the rectangle
                        int net = points[0] - points[1]
                                - (plpoints[0] - plpoints[1]);
                        // net is the team-1 margin gained during the stint, shown from the
                        // player's side: entering at 10-8 and leaving at 30-20 gives 10 - 2 = 8,
                        // printed +8 for a team-1 player and -8 for a team-2 player.
                        String str = String.format("%+d",
                                player.getTeam() == 1 ? net : -net);
                        // Corners are passed, not a width: the bar runs from the entry time to the
                        // exit time along a strip from height-8 to height-3.
                        painter.fillRectangle(5 + (int) (startSecs * factor),
                                TIMELINE_HEIGHT - 8,
                                (int) (endSecs * factor) + 1,
                                TIMELINE_HEIGHT - 3);
                        
                        // Draw the score difference while on court
                        TScore s = painter.textSize(str);
                        // The label sits near the middle of the stint; drawText adds the text
                        // height, so height-20 is the top of the text.
                        painter.drawText(str, 5 + (int)((startSecs + (endSecs - startSecs - s.x) / 2) * factor),
                                TIMELINE_HEIGHT - 20);
                        // Clearing the start lets a later entry open a new stint.
                        startSecs = null;
                    }
                }
            }
            // A player still on court after the last action gets a bar up to the current game
            // time.
            if (startSecs != null) {
                // For this open stint the final score comes from the teams' PTS totals instead of
                // the running count.
                painter.fillRectangle(5 + (int) (startSecs * factor),
                        TIMELINE_HEIGHT - 8,
                        (int) (totalSecs * factor) + 1,
                        TIMELINE_HEIGHT - 3);
                // Draw the score difference while on court
                int net = game.getTeam1().getTotalStatistics().get("PTS").intValue()
                        - game.getTeam2().getTotalStatistics().get("PTS").intValue()
                        - (plpoints[0] - plpoints[1]);
                String str = String.format("%+d", player.getTeam() == 1 ? net
                        : -net);
                TScore s = painter.textSize(str);
                painter
                        .drawText(str,
                                5
                                        + (int) ((startSecs + (totalSecs
                                                - startSecs - s.x) / 2)
                                                * factor), TIMELINE_HEIGHT - 20);
            }
            // Outline of the whole game span that the bars sit in.
            painter.drawRectangle(5, TIMELINE_HEIGHT - 8, 5
                    + (int) (totalSecs * factor), TIMELINE_HEIGHT - 3);
            // A tick every 300 seconds (five minutes); the do-while always draws the tick at 0,
            // even when totalSecs is 0, and 2400 seconds gives nine ticks.
            int tm = 0;
            do {
                int x = 5 + (int) (tm * factor);
                painter.drawLine(x, TIMELINE_HEIGHT - 10, x, TIMELINE_HEIGHT);
                tm += 60 * 5;
            } while (tm <= totalSecs);

            gr.dispose();
            return image;
        }

        EvaluationDataSource() {
            // Only players with a statistics map and more than zero in MIN are listed, team 1
            // first, which fixes the record order.
            for (TPlayer ply : game.getTeam1().getPlayers()) {
                if ((ply.getStatistics() != null)
                        && (ply.getStatistics().get("MIN").intValue() > 0))
                    players.add(ply);
            }
            for (TPlayer ply : game.getTeam2().getPlayers()) {
                if ((ply.getStatistics() != null)
                        && (ply.getStatistics().get("MIN").intValue() > 0))
                    players.add(ply);
            }
            // A null color, or one that parses to 0xFFFFFF (white), falls back to black; the
            // string is parsed as a decimal integer, so a non-numeric value throws
            // NumberFormatException.
            color1 = game.getTeam1().getColor() != null
                    && Integer.parseInt(game.getTeam1().getColor()) != 0xFFFFFF ? getAWTColor(game
                    .getTeam1().getColor())
                    : Color.BLACK;
            color2 = game.getTeam2().getColor() != null
                    && Integer.parseInt(game.getTeam2().getColor()) != 0xFFFFFF ? getAWTColor(game
                    .getTeam2().getColor())
                    : Color.BLACK;
        }

        @SuppressWarnings("deprecation")
        public Object getFieldValue(JRField field) throws JRException {
            Object ret = null;
            String name = field.getName();
            // Every field of one record reads the player at the current index.
            TPlayer player = players.get(index);
            if ("player".equals(name)) {
                // Gives e.g. "#7. Name Surname (Team)", with the team name chosen by the player's
                // team number.
                ret = String.format("#%d. %s %s (%s)", player.getShirtNumber(),
                        player.getName(),
                        player.getSurname(),
                        player.getTeam() == 1 ? game.getTeam1().getName() : game
                                .getTeam2().getName());
            } else if ("statistics".equals(name)) {
                ret = player.getStatistics();
            } else if ("playerData".equals(name)) {
                ret = player;
            } else if ("shotChart".equals(name)) {
                // The charts are drawn anew each time the field is read; OnErrorTypeEnum.BLANK
                // makes a failing image render as blank.
                ret = JRImageRenderer.getInstance(createShotChart(player),
                        OnErrorTypeEnum.BLANK);
            } else if ("timelineChart".equals(name)) {
                ret = JRImageRenderer.getInstance(createTimelineChart(player),
                        OnErrorTypeEnum.BLANK);
            } else if ("playerInfo".equals(name)) {
                // Joins position, height and age with "; ", adding the separator only after
                // existing text, so a player without a position starts directly with the height
                // label.
                StringBuffer buf = new StringBuffer();
                buf.append(player.getStrPosition());
                if (player.getHeight() > 0.0) {
                    if (buf.length() > 0)
                        buf.append("; ");
                    buf.append(resources.getString("R.Height"));
                    buf.append(": ");
                    buf.append(player.getStrHeight());
                    buf.append("m");
                }
                if (player.getBirthDate() != null) {
                    if (buf.length() > 0)
                        buf.append("; ");
                    buf.append(resources.getString("R.Age"));
                    buf.append(": ");
                    buf.append(player.getAge());
                }
                ret = buf.toString();
            }
            // Unknown field names yield null.
            return ret;
        }

        public boolean next() throws JRException {
            // Pre-increment: the first call moves from -1 to 0, and false comes back once every
            // listed player has been visited.
            return ++index < players.size();
        }

        public int size() {
            // Number of records this source yields.
            return players.size();
        }
    }
}
