/*
 * Builds the shot-chart report: two court images per team, a map of shot positions and a grid of
 * made/attempted counts by court zone, filled into a compiled JasperReports template with a title.
 * Both image kinds draw onto the one TCourt created in the constructor. Each image method first
 * points the court at a new painter and repaints it. Shots are selected by the quarter and seconds
 * range given to the constructor, and all zeros means the whole game. fill() renders the four
 * images and chooses the title from the same values.
 */
package de.dortaria.reports;

import de.dortaria.actions.TAction;
import de.dortaria.actions.TActionFactory;
import de.dortaria.actions.TShotAction;
import de.dortaria.beans.TCourt;
import de.dortaria.beans.TGame;
import de.dortaria.beans.TPainter;
import de.dortaria.beans.TScore;
import de.dortaria.netcasting.Utils;

import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Point;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.util.ResourceBundle;

import net.sf.jasperreports.engine.JREmptyDataSource;
import net.sf.jasperreports.engine.JRException;
import net.sf.jasperreports.engine.JRImageRenderer;
import net.sf.jasperreports.engine.JasperFillManager;
import net.sf.jasperreports.engine.type.OnErrorTypeEnum;

public class ShotChartReport extends GenericReport
{
	/**
	 * Pixel size of every court image. The court is sized to it once in the constructor.
	 */
	public static int CHART_WIDTH = 400;
	public static int CHART_HEIGHT = 290;
	
	private TGame calcGame;
	private TCourt court;
	private int quarter;
	private int secsFrom;
	private int secsTo;
	
	public ShotChartReport(TGame game, ResourceBundle resources, int quarter, int secsFrom, int secsTo)
	{
		super(game, resources);
		
		this.quarter = quarter;
		this.secsFrom = secsFrom;
		this.secsTo = secsTo;
		
		court = new TCourt();
		court.setSize(CHART_WIDTH, CHART_HEIGHT);
	}
	
	/**
	 * Draws one team's shots on the court at their translated positions: made shots as filled
	 * circles of 8 pixels, missed shots as outlines.
	 */
	private Image getShotMap(int team)
	{
		TShotAction tid;
		TScore ord;
		int timeDate;
		
		BufferedImage img =
			new BufferedImage(CHART_WIDTH, CHART_HEIGHT, BufferedImage.TYPE_INT_RGB);
		Graphics2D g2d = img.createGraphics();
		g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING,
			RenderingHints.VALUE_ANTIALIAS_ON);
		ReportPainter painter = new ReportPainter(g2d);
		
		court.setPainter(painter);
		court.paintCourt();
		
		painter.setBackground(40, 150, 0);
		painter.setForeground(200, 40, 0);
		
		for (TAction ti : game.getActions())
		{
			timeDate = Utils.dateToSecs(ti.getGameTime());
			
			// An action is kept when it lies in the requested quarter, or when its game time lies
			// within secsFrom to secsTo inclusive, or when all three filter values are zero.
			if (!(quarter > 0 && quarter == ti.getQuarter()) &&
				!(timeDate >= secsFrom && timeDate <= secsTo) &&
				!(quarter == 0 && secsFrom == 0 && secsTo == 0))
				continue;
			
			if (ti.getActionType() == TActionFactory.TActionType.Shot &&
				ti.getTeam() == team)
			{
				tid = (TShotAction) ti;
				ord = court.translateCoordinates(new TScore(tid.getCoordX(), tid.getCoordY()));
				
				if (tid.getMade() == TShotAction.TShotMade.Made)
					painter.fillOval(ord.x - 4, ord.y - 4, 8, 8);
				else
					painter.drawOval(ord.x - 4, ord.y - 4, 8, 8);
			}
		}
		
		g2d.dispose();
		
		return img;
	}
	
	/**
	 * Writes two centred lines at a court position: made/attempted from result, then the rate. For
	 * example, 3/8 gives "3/8" and "37.5%", and no attempts gives "0.0%". Each line gets a
	 * background box two pixels wider than its text, and the second line sits two pixels below the
	 * first.
	 */
	private void drawText(TPainter painter, Point origin, Point result)
	{
		TScore pos = court.translateCoordinates(new TScore(origin.x, origin.y));
		String text1 = String.format("%d/%d", result.x, result.y);
		String text2 = String.format("%.1f%%", result.y > 0 ? 100d * result.x / result.y : 0d);
		TScore result1 = painter.textSize(text1);
		TScore result2 = painter.textSize(text2);
		
		painter.fillRectangle(pos.x - result1.x / 2 - 1, pos.y,
			pos.x + result1.x / 2 + 1, pos.y + result1.y);
		painter.drawText(text1, pos.x - result1.x / 2, pos.y);
		
		painter.fillRectangle(pos.x - result2.x / 2 - 1, pos.y + result1.y + 2,
			pos.x + result2.x / 2 + 1, pos.y + result2.y + result1.y + 2);
		painter.drawText(text2, pos.x - result2.x / 2, pos.y + result1.y + 2);
	}
	
	/**
	 * Counts one team's filtered shots per court zone and writes each zone's result at a fixed
	 * position given in court coordinates.
	 */
	private Image getShotGraph(int team)
	{
		TShotAction tid;
		TCourt.TZone zone;
		int timeDate;
		
		BufferedImage img =
			new BufferedImage(CHART_WIDTH, CHART_HEIGHT, BufferedImage.TYPE_INT_RGB);
		Graphics2D g2d = img.createGraphics();
		g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING,
			RenderingHints.VALUE_ANTIALIAS_ON);
		ReportPainter painter = new ReportPainter(g2d);
		
		court.setPainter(painter);
		court.paintCourt();
		
		// One Point per zone, indexed by ordinal: x counts made shots and y counts attempts.
		Point[] zones = new Point[TCourt.TZone.values().length];
		
		for (int i = 0; i < TCourt.TZone.values().length; i++)
			zones[i] = new Point(0, 0);
		
		for (TAction ti : game.getActions())
		{
			timeDate = Utils.dateToSecs(ti.getGameTime());
			
			if (!(quarter > 0 && quarter == ti.getQuarter()) &&
				!(timeDate >= secsFrom && timeDate <= secsTo) &&
				!(quarter == 0 && secsFrom == 0 && secsTo == 0))
				continue;
			
			if (ti.getActionType() == TActionFactory.TActionType.Shot &&
				ti.getTeam() == team)
			{
				tid = (TShotAction) ti;
				zone = court.getZone(new TScore(tid.getCoordX(), tid.getCoordY()));
				
				if (tid.getMade() == TShotAction.TShotMade.Made)
					zones[zone.ordinal()].x++;
				
				zones[zone.ordinal()].y++;
			}
		}
		
		painter.setFont("Times", 12, 2);
		
		painter.setForeground(0, 0, 140);
		painter.setBackground(192, 192, 192);
		
		// Zones 0 and 1 are labelled on a grey background and the others on white.
		drawText(painter, new Point(750, 140), zones[0]);
		drawText(painter, new Point(750, 360), zones[1]);
		
		painter.setBackground(255, 255, 255);
		
		drawText(painter, new Point(280, 220), zones[2]);
		drawText(painter, new Point(1220, 220), zones[3]);
		
		drawText(painter, new Point(750, 660), zones[4]);
		drawText(painter, new Point(200, 650), zones[5]);
		drawText(painter, new Point(1300, 650), zones[6]);
		
		drawText(painter, new Point(750, 900), zones[7]);
		
		// Print areas
		court.paintZones();
		
		g2d.dispose();
		
		return img;
	}
	
	/**
	 * Renders both teams' map and zone images, using a blank image on error, and then chooses the
	 * title.
	 */
	public void fill() throws JRException
	{
		super.fill();
		
		// Set up map images:
		parameters.put("map1", JRImageRenderer.getInstance(
			getShotMap(1), OnErrorTypeEnum.BLANK));
		parameters.put("map2", JRImageRenderer.getInstance(
			getShotMap(2), OnErrorTypeEnum.BLANK));
		
		parameters.put("graph1", JRImageRenderer.getInstance(
			getShotGraph(1), OnErrorTypeEnum.BLANK));
		parameters.put("graph2", JRImageRenderer.getInstance(
			getShotGraph(2), OnErrorTypeEnum.BLANK));
		
		// Quarters up to the configured count are regular periods. A higher quarter is shown as
		// its overtime number: with 4 quarters, quarter 6 becomes 2.
		if (quarter > 0 && quarter <= conf.getInt("quarters"))
		{
			parameters.put("Title",	String.format(resources.getString("R.TitleShotChart0"), quarter));
		}
		else if (quarter > 0 && quarter > conf.getInt("quarters"))
		{
			parameters.put("Title",	String.format(resources.getString("R.TitleShotChart1"), quarter - conf.getInt("quarters")));
		}
		else if (secsFrom > 0 || secsTo > 0)
		{
			// A seconds range is shown as minutes and seconds: 150 to 330 gives 2, 30, 5, 30.
			parameters.put("Title",	String.format(resources.getString("R.TitleShotChart2"), secsFrom/60, secsFrom%60, secsTo/60, secsTo%60));
		}
		else
		{
			parameters.put("Title",	resources.getString("R.TitleShotChart3"));
		}
		
		print = JasperFillManager.fillReport(
			getClass().getResourceAsStream("/reports/ShotChart.jasper"),
			parameters,
			new JREmptyDataSource());
	}
}
