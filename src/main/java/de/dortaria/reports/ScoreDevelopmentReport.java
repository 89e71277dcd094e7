/*
 * Builds the score-development report: a chart of both teams' running scores per game minute, plus
 * the extended game statistics, rendered through a compiled JasperReports template. fill() drives
 * everything: it computes the statistics, asks getGraph() for the chart, and puts the chart, the
 * statistics and an optional list of selected players into the report parameters. getGraph() draws
 * its two lines from getData(). When both player lists are given, getGraph() also shades the plot
 * background with getBackgroundImage(). That image marks the stretches, found by
 * getPlayersOnCourtData(), during which each team's selected players were all on court.
 */
package de.dortaria.reports;

import de.dortaria.actions.TAction;
import de.dortaria.actions.TActionFactory;
import de.dortaria.actions.TFreeThrowAction;
import de.dortaria.actions.TShotAction;
import de.dortaria.actions.TSubstitutionAction;
import de.dortaria.beans.TExtendedStats;
import de.dortaria.beans.TGame;
import de.dortaria.beans.TLineup;
import de.dortaria.beans.TPlayer;
import de.dortaria.beans.TScore;
import de.dortaria.netcasting.Utils;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Point;
import java.awt.image.BufferedImage;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.ResourceBundle;

import net.sf.jasperreports.engine.JREmptyDataSource;
import net.sf.jasperreports.engine.JRException;
import net.sf.jasperreports.engine.JRRenderable;
import net.sf.jasperreports.engine.JasperFillManager;
import net.sf.jasperreports.renderers.JCommonDrawableRenderer;

import org.jfree.chart.ChartFactory;
import org.jfree.chart.JFreeChart;
import org.jfree.chart.axis.NumberAxis;
import org.jfree.chart.plot.XYPlot;
import org.jfree.chart.renderer.xy.XYItemRenderer;
import org.jfree.data.time.Minute;
import org.jfree.data.time.TimeSeries;
import org.jfree.data.time.TimeSeriesCollection;

public class ScoreDevelopmentReport extends GenericReport
{
	// Statistics:
	private TExtendedStats extendedStats;
	
	/**
	 * Team 1 players whose shared court time is shaded; when this or playersB is null, fill() adds
	 * no shading and no IncludedPlayers parameter.
	 */
	private List<TPlayer> playersA;
	
	private List<TPlayer> playersB;
	
	public ScoreDevelopmentReport(TGame game, ResourceBundle resources, List<TPlayer> playersA, List<TPlayer> playersB)
	{
		super(game, resources);
		
		this.extendedStats = new TExtendedStats();
		this.playersA = playersA;
		this.playersB = playersB;
	}

	/**
	 * Returns one Point per completed game minute, with x holding team 1's running score and y
	 * team 2's. Only minutes before the current game time are covered: at 25:40 game time there
	 * are 25 entries.
	 */
	private Point[] getData()
	{
		// Create an array for every minute and fill it with 0/0
		final int minCount = Utils.dateToSecs(game.getCurrentTime()) / 60;
		
		int scoreA = 0;
		int scoreB = 0;
		int minute;
		boolean scored;
		Point[] output = new Point[minCount];
		
		for (int i = 0; i < minCount; i++)
			output[i] = new Point(0, 0);
		
		// Browse thru actions and determine scoring situations
		for (TAction ta : game.getActions())
		{
			scored = false;
			
			// A made free throw always counts one point, and any team number other than 1 is
			// booked to team 2.
			if (ta.getActionType() == TActionFactory.TActionType.FreeThrow)
			{
				TFreeThrowAction taf = (TFreeThrowAction) ta;
				
				if (taf.getMade() == TFreeThrowAction.TFreeThrowMade.Made && taf.getTeam() == 1)
				{
					scoreA++;
					scored = true;
				}
				else if (taf.getMade() == TFreeThrowAction.TFreeThrowMade.Made)
				{
					scoreB++;
					scored = true;
				}
			}
			else if (ta.getActionType() == TActionFactory.TActionType.Shot)
			{
				TShotAction tas = (TShotAction) ta;
				
				if (tas.getMade() == TShotAction.TShotMade.Made && tas.getTeam() == 1)
				{
					scoreA += tas.getPoints();
					scored = true;
				}
				else if (tas.getMade() == TShotAction.TShotMade.Made)
				{
					scoreB += tas.getPoints();
					scored = true;
				}
			}
			
			// The running totals are stored under the minute of the scoring action, so the last
			// score of a minute wins. A score at or after minCount has no slot and only raises
			// later totals.
			minute = Utils.dateToSecs(ta.getGameTime()) / 60;
			
			if (scored && minute < minCount)
			{
				output[minute].x = scoreA;
				output[minute].y = scoreB;
			}
		}
		
		// Minutes without a score still hold 0 and inherit the previous minute's value, one
		// component at a time. For example, slots (2,0), (0,0), (0,3) become (2,0), (2,0), (2,3).
		// This works because running scores never drop back to zero.
		for (int i = 0; i < minCount - 1; i++)
		{
			if (output[i + 1].x == 0)
				output[i + 1].x = output[i].x;
			if (output[i + 1].y == 0)
				output[i + 1].y = output[i].y;
		}
		
		return output;
	}
	
	/**
	 * Returns the game-time intervals in seconds, with x as start and y as end, during which the
	 * lineup passes the hasAll check for plAll. The lineup is tracked only from this team's
	 * substitution actions.
	 */
	private List<TScore> getPlayersOnCourtData(int team, List<TPlayer> plAll)
	{
		List<TScore> output = new ArrayList<TScore>();
		// The lineup starts empty, so a player counts as on court only after a substitution brings
		// them in.
		TLineup currentLineup = new TLineup(new ArrayList<TPlayer>());
		TScore currentScore = null;
		TPlayer pin;
		TPlayer pout;
		int intPlayerTime;
		
		// Browse thru substitutions and determine periods with all given players on court
		for (TAction ta : game.getActions())
		{
			if (ta.getActionType() == TActionFactory.TActionType.Substitution &&
				ta.getTeam() == team)
			{
				TSubstitutionAction ts = (TSubstitutionAction) ta;
				
				pin = game.findPlayer(team, ts.getPlayerIn());
				pout = game.findPlayer(team, ts.getPlayer());
				
				intPlayerTime = Utils.dateToSecs(ta.getGameTime());
				
				// A player who cannot be found is skipped, which leaves the lineup as it was on
				// that side.
				if (pout != null)
					currentLineup.remove(pout);
				if (pin != null)
					currentLineup.add(pin);
				
				// Period starts
				if (currentLineup.hasAll(plAll) && currentScore == null)
				{
					currentScore = new TScore();
					currentScore.x = intPlayerTime;
				}
				// Period ends
				else if (currentScore != null && !currentLineup.hasAll(plAll))
				{
					currentScore.y = intPlayerTime;
					output.add(currentScore);
					currentScore = null;
				}
			}
		}
		
		// A stretch still open at the end is closed at the current game time. With an empty plAll
		// no open stretch is added.
		if (currentLineup.hasAll(plAll) && plAll.size() > 0
			&& currentScore != null)
		{
			currentScore.y = Utils.dateToSecs(game.getCurrentTime());
			output.add(currentScore);
		}
		
		return output;
	}
	
	/**
	 * Paints a 500x300 image in backgroundColor with translucent vertical bands for each team's
	 * shared court time. The image is used as the plot background, scaled across the plot.
	 * lowerMargin is the domain axis margin, so the bands line up with the score lines.
	 */
	private Image getBackgroundImage(Color backgroundColor, double lowerMargin)
	{
		final int w = 500;
		final int h = 300;
		double factor;
		
		BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
		Graphics2D g2d = img.createGraphics();
		g2d.setBackground(backgroundColor);
		
		g2d.clearRect(0, 0, img.getWidth(), img.getHeight());
		
		Color colorA;
		Color colorB;
		
		if (game.getTeam1().getColor() != null
			&& game.getTeam2().getColor() != null)
		{
			colorA = getAWTColor(game.getTeam1().getColor());
			colorB = getAWTColor(game.getTeam2().getColor());
		}
		else
		{
			colorA = Color.BLUE;
			colorB = Color.RED;
		}
		
		// Alpha 200 lets team 2's bands blend over team 1's where both teams' stretches overlap.
		Color transparentColorA =
			new Color(colorA.getRed(), colorA.getGreen(), colorA.getBlue(), 200);
		Color transparentColorB =
			new Color(colorB.getRed(), colorB.getGreen(), colorB.getBlue(), 200);

		// Maps seconds to pixels inside the axis margins. For example, a margin of 0.02 gives a
		// plot width of 480 and an offset of 10. At 2400 seconds of game time the factor is 0.2,
		// so a stretch from 600 to 900 seconds starts at x=130 and is 61 pixels wide. The +1 keeps
		// very short stretches visible.
		double plotWidth = img.getWidth() * (1 - 2 * lowerMargin);
		double lowerOffset = img.getWidth() * lowerMargin;
		
		factor = plotWidth / Utils.dateToSecs(game.getCurrentTime());
		
		g2d.setPaint(transparentColorA);
		for (TScore score : getPlayersOnCourtData(1, playersA))
			g2d.fillRect((int) Math.round(lowerOffset + factor * score.x), 0,
				(int) Math.round(factor * (score.y - score.x) + 1), img.getHeight());
		
		g2d.setPaint(transparentColorB);
		for (TScore score : getPlayersOnCourtData(2, playersB))
			g2d.fillRect((int) Math.round(lowerOffset + factor * score.x), 0,
				(int) Math.round(factor * (score.y - score.x) + 1), img.getHeight());
		
		return img;
	}
	
	/**
	 * Builds the score chart as a vectored renderable for the template. Series 0 is team 1 and
	 * series 1 is team 2, matching the addSeries order and the stroke and colour settings below.
	 */
	private JRRenderable getGraph()
	{
		final Font fsm = new Font("Arial", Font.BOLD, 12);
		final Font fxsm = new Font("Arial", Font.PLAIN, 8);
		final Color cbg = new Color(210, 210, 210);
		
		JFreeChart graph;
		
		TimeSeries lineA = new TimeSeries(game.getTeam1().getName());
		TimeSeries lineB = new TimeSeries(game.getTeam2().getName());
		
		Point[] score = getData();
		
		// Minutes on a fixed base day serve as the time axis. Each line starts at 0 at minute 0,
		// and score[i], the total at the end of minute i, is plotted at minute i+1.
		lineA.add(new Minute(0, 0, 1, 1, 2000), 0);
		lineB.add(new Minute(0, 0, 1, 1, 2000), 0);
		
		for (int i = 0; i < score.length; i++)
		{
			lineA.add(new Minute(i + 1, 0, 1, 1, 2000), score[i].x);
			lineB.add(new Minute(i + 1, 0, 1, 1, 2000), score[i].y);
		}
		
		TimeSeriesCollection dataset = new TimeSeriesCollection();
		
		dataset.addSeries(lineA);
		dataset.addSeries(lineB);
		
		// The arguments are: no title, axis labels from the bundle, a legend, and no tooltips or
		// URLs.
		graph = ChartFactory.createTimeSeriesChart(
			null,
			resources.getString("R.GameTime"),
			resources.getString("R.Score"),
			dataset,
			true,
			false,
			false);
		
		graph.getLegend().setBackgroundPaint(cbg);
		graph.getLegend().setPadding(5, 20, 5, 20);
		graph.getLegend().setItemFont(fsm);
		
		XYPlot plot = (XYPlot) graph.getPlot();
		// Replaces the default range axis with an integer-formatted one, so score ticks show whole
		// points.
		NumberAxis rangeAxis = new NumberAxis();
		
		rangeAxis.setTickLabelFont(fxsm);
		rangeAxis.setNumberFormatOverride(NumberFormat.getIntegerInstance());
		plot.setRangeAxis(rangeAxis);
		plot.setBackgroundPaint(cbg);
		
		plot.getDomainAxis().setTickLabelFont(fxsm);
		plot.getDomainAxis().setLabelFont(fsm);
		plot.getRangeAxis().setTickLabelFont(fxsm);
		plot.getRangeAxis().setLabelFont(fsm);
		
		// The shading needs both player lists; passing the axis lower margin keeps the bands
		// aligned with the plotted data.
		if (playersA != null && playersB != null)
			plot.setBackgroundImage(getBackgroundImage(cbg,
				plot.getDomainAxis().getLowerMargin()));
		
		XYItemRenderer renderer = plot.getRenderer();
		
		renderer.setSeriesStroke(0, new BasicStroke(3F));
		renderer.setSeriesStroke(1, new BasicStroke(3F));
		
		// Team colours are used only when both teams have one; otherwise both lines fall back to
		// blue and red, the same as in getBackgroundImage.
		if (game.getTeam1().getColor() != null
			&& game.getTeam2().getColor() != null)
		{
			renderer.setSeriesPaint(0, getAWTColor(game.getTeam1().getColor()));
			renderer.setSeriesPaint(1, getAWTColor(game.getTeam2().getColor()));
		}
		else
		{
			renderer.setSeriesPaint(0, Color.BLUE);
			renderer.setSeriesPaint(1, Color.RED);
		}
		
		return new JCommonDrawableRenderer(graph);
	}
	
	/**
	 * Fills the report. super.fill() runs first, and then this class's parameters are added before
	 * the template is filled.
	 */
	public void fill() throws JRException
	{
		super.fill();
		
		try
		{
			// Any failure in the statistics calculation is rethrown as a JRException, so callers
			// only handle the report exception type.
			extendedStats.calculateAdditionalStatistics(game);
		}
		catch (Exception e)
		{
			throw new JRException(e);
		}
		
		// Set up graph
		parameters.put("graph", getGraph());
		
		// Set up additional statistics:
		parameters.put("BiggestLead", extendedStats.getBiggestLead());
		parameters.put("BiggestLeadTime", extendedStats.getBiggestLeadTime());
		parameters.put("BiggestScoringRun", extendedStats.getBiggestScoringRun());
		parameters.put("ScoreAfterRunA", extendedStats.getScoreAfterRunA());
		parameters.put("ScoreAfterRunB", extendedStats.getScoreAfterRunB());
		parameters.put("LeadChanges", extendedStats.getLeadChanges());
		parameters.put("TimesTied", extendedStats.getTimesTied());
		parameters.put("StartersBench", extendedStats.getStartersBench());
		parameters.put("Scoring5Min", extendedStats.getScoring5MinutesIntervals());
		parameters.put("TimeLeading", extendedStats.getTimeLeading());
		
		// IncludedPlayers is set only when at least one list has players. It has the form "Team1:
		// p1, p2" and, when both lists are non-empty, a newline before "Team2: p3".
		if (playersA != null && playersB != null && (playersA.size() > 0 || playersB.size() > 0))
		{
			StringBuffer incPlayers = new StringBuffer();
			
			// Team A players included
			if (playersA.size() > 0)
			{
				incPlayers.append(game.getTeam1().getName()).append(": ");
				
				for (int i = 0; i < playersA.size(); i++)
				{
					incPlayers.append(playersA.get(i).toString());
					if (i < playersA.size() - 1)
						incPlayers.append(", ");
				}
			}
			
			// Team B players included
			if (playersB.size() > 0)
			{
				if (playersA.size() > 0)
					incPlayers.append("\n");
				incPlayers.append(game.getTeam2().getName()).append(": ");
				
				for (int i = 0; i < playersB.size(); i++)
				{
					incPlayers.append(playersB.get(i).toString());
					if (i < playersB.size() - 1)
						incPlayers.append(", ");
				}
			}
			
			parameters.put("IncludedPlayers", incPlayers.toString());
		}
		
		// An empty data source supplies the single record the template needs, so the report is
		// built from the parameters alone.
		print = JasperFillManager.fillReport(
			getClass().getResourceAsStream("/reports/ScoreDevelopment.jasper"),
			parameters,
			new JREmptyDataSource());
	}
}
