/*
 * Builds the team comparison report: one row per requested category, each with a localized label
 * and a horizontal 3D bar chart of team 1 against team 2. fill computes the extended statistics on
 * the full game, then fills the template with ComparisonImgDataSource, which reads those
 * statistics and the team totals as each row is requested. InternalLabelGenerator writes the text
 * on each bar.
 */
package de.dortaria.reports;

import de.dortaria.beans.TExtendedStats;
import de.dortaria.beans.TGame;
import de.dortaria.beans.TScore;
import de.dortaria.beans.TTeam;

import java.awt.Color;
import java.awt.Font;
import java.text.NumberFormat;
import java.util.ResourceBundle;

import net.sf.jasperreports.engine.JRDataSource;
import net.sf.jasperreports.engine.JRException;
import net.sf.jasperreports.engine.JRField;
import net.sf.jasperreports.engine.JasperFillManager;
import net.sf.jasperreports.renderers.JCommonDrawableRenderer;

import org.jfree.chart.ChartFactory;
import org.jfree.chart.JFreeChart;
import org.jfree.chart.axis.AxisLocation;
import org.jfree.chart.axis.NumberAxis;
import org.jfree.chart.axis.NumberTickUnit;
import org.jfree.chart.labels.ItemLabelAnchor;
import org.jfree.chart.labels.ItemLabelPosition;
import org.jfree.chart.labels.StandardCategoryItemLabelGenerator;
import org.jfree.chart.plot.CategoryPlot;
import org.jfree.chart.plot.PlotOrientation;
import org.jfree.chart.renderer.category.CategoryItemRenderer;
import org.jfree.data.category.CategoryDataset;
import org.jfree.data.category.DefaultCategoryDataset;
import org.jfree.ui.TextAnchor;

/**
 * This class holds the data for the team comparison report.
 */
public class ComparisonReport extends GenericReport {
	/**
	 * Category codes in row order; each code selects the label key, the value source and the bar
	 * label format.
	 */
	private String[] categories;
	private TExtendedStats extendedStats;
	
	class ComparisonImgDataSource implements JRDataSource {
		private int index = -1;
		private String[] categories;
		
		ComparisonImgDataSource (String[] categories) { 
			this.categories = categories; 
		}
		
		/**
		 * Five codes come from the extended statistics, where x belongs to team 1 and y to team 2;
		 * any other code is read from the team totals with addGet. The team is matched by
		 * reference against game.getTeam1().
		 */
		private Double getData(String category, TTeam team) {
			TScore score = null;
			if ("FastBreak".equals(category))
				score = extendedStats.getFastBreakPoints();
			else if ("FromTurnover".equals(category))
				score = extendedStats.getPointsFromTurnover();
			else if ("SecondChance".equals(category))
				score = extendedStats.getSecondChancePoints();
			else if ("InPaint".equals(category))
				score = extendedStats.getPointsInThePaint();
			else if ("BenchPoints".equals(category))
				score = extendedStats.getStartersBench().get("PtsBen");
			if (score != null) {
				return (double)(team == game.getTeam1() ? score.x:score.y);
			} else
				return team.getTotalStatistics().addGet(category);
		}
		public Object getFieldValue(JRField jrField) throws JRException { 
			Object value = null;
			String fieldName = jrField.getName();

			// Label key: RF uses R.D_L, codes of up to four characters take an _L suffix, so FG
			// reads R.FG_L, and longer codes such as FastBreak are looked up unchanged.
			if ("category".equals(fieldName) && "RF".equals(categories[index]))
				value = resources.getString("R.D_L");
			else if ("category".equals(fieldName) && categories[index].length() <= 4)
				value = resources.getString("R."+categories[index]+"_L");
			else if ("category".equals(fieldName))
				value = resources.getString("R."+categories[index]);
			else if ("chart".equals(fieldName)) {
				Font smallFont = new Font("Arial",Font.BOLD,8);
				Font smallFontV = new Font("Arial",Font.PLAIN,6);
				DefaultCategoryDataset dataset = new DefaultCategoryDataset();

				// Team 1 is added first, so series 0 is team 1 in the renderer and in the label
				// generator.
				Double team1Data = getData(categories[index],game.getTeam1());
				Double team2Data = getData(categories[index],game.getTeam2());
				dataset.setValue(team1Data, game.getTeam1().getName(), "");
				dataset.setValue(team2Data, game.getTeam2().getName(), "");

				JFreeChart chart = ChartFactory.createBarChart3D("",
						"", "",	dataset, PlotOrientation.HORIZONTAL, true, false, false);

				chart.getLegend().setBorder(0,0,0,0);
				chart.getLegend().setItemFont(smallFont);

				CategoryPlot plot = chart.getCategoryPlot();
				plot.setForegroundAlpha(0.75f);
				plot.setNoDataMessage(resources.getString("R.NoData"));
				NumberAxis axis2 = new NumberAxis();
				axis2.setTickLabelFont(smallFontV);
				// When both values are under 10 the axis ticks at every whole unit; larger values
				// keep automatic spacing. Ticks print as integers either way.
				if (Math.max(team1Data,team2Data)<10)
					axis2.setTickUnit(new NumberTickUnit(1));
				axis2.setNumberFormatOverride(NumberFormat.getIntegerInstance());
				plot.setRangeAxis(axis2);
				plot.setRangeAxisLocation(AxisLocation.BOTTOM_OR_LEFT);
				plot.setRangeGridlinePaint(Color.white);
				plot.getDomainAxis().setAxisLineVisible(false);
				plot.getDomainAxis().setTickMarksVisible(false);
				CategoryItemRenderer renderer = plot.getRenderer();

				// Team colors are used only when both teams have one, otherwise fixed blue and
				// red. A color whose red, green and blue add up to under 255, such as (0,0,128),
				// gets white bar labels.
				if (game.getTeam1().getColor() != null && game.getTeam2().getColor() != null) {
					Color col1 = getAWTColor(game.getTeam1().getColor());
					Color col2 = getAWTColor(game.getTeam2().getColor());
					renderer.setSeriesPaint(0, col1);
					renderer.setSeriesPaint(1, col2);
					if (col1.getBlue() + col1.getRed() + col1.getGreen() < 255)
						renderer.setSeriesItemLabelPaint(0, Color.white);
					if (col2.getBlue() + col2.getRed() + col2.getGreen() < 255)
						renderer.setSeriesItemLabelPaint(1, Color.white);
				} else {
					renderer.setSeriesPaint(0, Color.BLUE);
					renderer.setSeriesPaint(1, Color.RED);
				}
				renderer.setBaseItemLabelsVisible(true);
				// Labels sit centered on each bar and are formatted per category by
				// InternalLabelGenerator.
				renderer.setBaseItemLabelGenerator(new InternalLabelGenerator(categories[index]));
				renderer.setBasePositiveItemLabelPosition(new ItemLabelPosition(
						ItemLabelAnchor.CENTER,TextAnchor.CENTER));
				renderer.setBaseItemLabelPaint(Color.BLACK);
				renderer.setBaseItemLabelFont(smallFont);

				// Wrapped in JCommonDrawableRenderer so the template's image element can draw the
				// chart.
				value = new JCommonDrawableRenderer(chart);
			}
			return value;
		}
		@Override
		public boolean next() throws JRException {
			// One row per category code; an empty array gives no rows.
			index++;
			return(index < categories.length);
		}
	}

	class InternalLabelGenerator extends StandardCategoryItemLabelGenerator {
		private String category;
		static final long serialVersionUID = 1L;

		InternalLabelGenerator(String category) {
			this.category = category;
		}

		/**
		 * Percentage categories show the bar value with one decimal plus made/attempted counts,
		 * for example 45.5% (20/44); FG adds two- and three-pointers together. RT shows the total
		 * with offensive and defensive rebounds. Every other category shows the value rounded to a
		 * whole number.
		 */
		public String generateLabel(CategoryDataset ds, int series, int column) {
			TTeam team = (series == 0 ? game.getTeam1() : game.getTeam2());

			if ("FG".equals(category))
				return String.format("%.1f%% (%d/%d)", 		
						ds.getValue(series, column),
						team.getTotalStatistics().get("P2M").intValue() + team.getTotalStatistics().get("P3M").intValue(),
						team.getTotalStatistics().get("P2A").intValue() + team.getTotalStatistics().get("P3A").intValue());
			else if ("P2FG".equals(category))
				return String.format("%.1f%% (%d/%d)", 		
						ds.getValue(series, column),
						team.getTotalStatistics().get("P2M"),
						team.getTotalStatistics().get("P2A"));
			else if ("P3FG".equals(category))
				return String.format("%.1f%% (%d/%d)", 		
						ds.getValue(series, column),
						team.getTotalStatistics().get("P3M"),
						team.getTotalStatistics().get("P3A"));
			else if ("FT".equals(category))
				return String.format("%.1f%% (%d/%d)", 		
						ds.getValue(series, column),
						team.getTotalStatistics().get("P1M"),
						team.getTotalStatistics().get("P1A"));
			else if ("RT".equals(category))
				return String.format("%.0f (%d-%d)", 		
						ds.getValue(series, column),
						team.getTotalStatistics().get("RO"),
						team.getTotalStatistics().get("RD"));
			return String.format("%.0f", ds.getValue(series, column));
		}
	}

	public ComparisonReport(TGame game, ResourceBundle R, String[] categories) {
		super(game, R);
		this.categories = categories;
		extendedStats = new TExtendedStats();
	}

	@Override
	public void fill() throws JRException {
		super.fill();

		// Must precede the fill, because the data source reads extendedStats while rows are
		// produced. This report always covers the whole game.
		extendedStats.calculateAdditionalStatistics(game);

		// Fill in the report
		print = JasperFillManager.fillReport(getClass().getResourceAsStream("/reports/Comparison.jasper"), parameters,new ComparisonImgDataSource(categories));
	}
}
