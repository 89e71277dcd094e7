/*
 * Tests the report classes against the game imported from testgame.log by filling each report,
 * exporting it to PDF bytes and searching the extracted text for expected strings. One test stores
 * the game through DBManager so a box score limited to a time window can be computed, then deletes
 * it again. Another redirects System.in and System.out to run ReportGenerator.main on the log and
 * read the PDF it prints.
 */
package de.dortaria.reports;

import de.dortaria.beans.TGame;
import de.dortaria.beans.TPlayer;
import de.dortaria.netcasting.DBManager;
import de.dortaria.netcasting.XMLManager;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.PrintStream;
import java.util.Arrays;
import java.util.Locale;
import java.util.ResourceBundle;

import junit.framework.TestCase;

import com.lowagie.text.pdf.PdfReader;
import com.lowagie.text.pdf.parser.PdfTextExtractor;

/**
 * Every report type filled from the game recorded in testgame.log, exported to PDF and read back.
 */
public class ReportsTest extends TestCase {
	/**
	 * English labels, so titles such as "Statistics" match; the stdout test passes "DE" instead
	 * and expects a German title.
	 */
	private ResourceBundle R = ResourceBundle.getBundle("Translations", Locale.ENGLISH);

	/** The text of every page of a PDF, pages separated by newlines. */
	static String pdfText(byte[] pdf) throws Exception {
		// A PDF must begin with "%PDF", and ISO-8859-1 maps each of those four bytes to one
		// character.
		assertEquals("%PDF", new String(pdf, 0, 4, "ISO-8859-1"));
		PdfReader reader = new PdfReader(pdf);
		PdfTextExtractor extractor = new PdfTextExtractor(reader);
		StringBuffer text = new StringBuffer();
		// PdfReader numbers pages from 1, so the loop runs up to and including getNumberOfPages.
		for (int i = 1; i <= reader.getNumberOfPages(); i++)
			text.append(extractor.getTextFromPage(i)).append('\n');
		return text.toString();
	}

	private static void assertContains(String text, String part) {
		// The message carries the whole extracted text, so a failure shows what the PDF held
		// instead.
		assertTrue("missing \"" + part + "\" in:\n" + text, text.contains(part));
	}

	public void testEveryTypeFillsAndExports() throws Exception {
		TGame game = new XMLManager().importGame("testgame.log");
		TPlayer hill = game.findPlayer(1, 12);
		TPlayer roth = game.findPlayer(2, 10);
		GenericReport[] reports = {
			new BoxscoreReport(game, null, R, 0, 0, 0),
			new RostersReport(game, R),
			new ShotChartReport(game, R, 0, 0, 0),
			new ScoreDevelopmentReport(game, R, Arrays.asList(hill), Arrays.asList(roth)),
			new PlayerEvaluationReport(game, R),
			new PlayByPlayReport(game, null, R),
			new LineupReport(game, R),
			new ComparisonReport(game, R, new String[] {"FG", "BenchPoints"})
		};
		// Per report: its title and a value only that report shows (a player's points, a lineup's margin...).
		String[][] expected = {
			{"Statistics", "Jan Jung 35:15 3 "},
			{"Rosters", "Veit Voss"},
			{"Shot chart", "Away Team"},
			{"Score development", "Home Team: 12. Hans Hill"},
			{"Player evaluation", "#15. Veit Voss (Away Team)"},
			{"Play by play", "5. Bert Brown Shot (3 points): made (Jump shot, 3 PTS)"},
			{"Lineup efficiency", "+5 (8 - 3)"},
			{"Team comparison", "Bench points"}
		};
		// reports and expected pair up by index, so both arrays must keep the same order and
		// length; every report must also show the final score.
		for (int i = 0; i < reports.length; i++) {
			reports[i].fill();
			String text = pdfText(reports[i].export());
			assertContains(text, "Home Team 10 - 6 Away Team");
			assertContains(text, expected[i][0]);
			assertContains(text, expected[i][1]);
		}
	}

	/** A box score window from 10:30 to 20:00 whose first action is Hill replacing Brown at 10:50. */
	public void testBoxscoreWindowOpeningWithSubstitution() throws Exception {
		TGame game = new XMLManager().importGame("testgame.log");
		DBManager dbManager = new DBManager();
		// Deleting first clears any copy left by an earlier run, and the finally block deletes
		// again even when an assertion fails.
		dbManager.deleteGame(game);
		dbManager.saveGame(game);
		try {
			// 630 and 1200 seconds are 10:30 and 20:00.
			BoxscoreReport report = new BoxscoreReport(game, dbManager, R, 0, 630, 1200);
			report.fill();
			TGame calcGame = (TGame) report.parameters.get("Game");
			// Brown plays from 10:30 to 10:50, so 650 - 630 = 20 seconds; Hill plays from 10:50 to
			// 20:00, so 1200 - 650 = 550.
			assertEquals(20, calcGame.findPlayer(1, 5).getStatistics().get("MIN").intValue());
			assertEquals(550, calcGame.findPlayer(1, 12).getStatistics().get("MIN").intValue());
		} finally {
			dbManager.deleteGame(game);
		}
	}

	public void testGeneratorWritesPdfToStdout() throws Exception {
		InputStream in = System.in;
		PrintStream out = System.out;
		ByteArrayOutputStream pdf = new ByteArrayOutputStream();
		try {
			// The finally block restores the original streams so later tests read and print
			// normally.
			System.setIn(new FileInputStream("testgame.log"));
			System.setOut(new PrintStream(pdf, true));
			ReportGenerator.main(new String[] {"PlayByPlay", "DE"});
		} finally {
			System.setIn(in);
			System.setOut(out);
		}
		String text = pdfText(pdf.toByteArray());
		assertContains(text, "Spielverlauf");
		assertContains(text, "Home Team 10 - 6 Away Team");
	}
}
