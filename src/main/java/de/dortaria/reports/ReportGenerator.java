/*
 * Command-line entry point that turns a game read as XML from standard input into an exported
 * report on standard output. main reads up to four positional arguments with fallbacks, and the
 * constructor loads the Translations bundle for the language. generate imports the game, picks the
 * report class for the type, then sets header and footer, fills and exports in that order before
 * writing the bytes.
 */
package de.dortaria.reports;

import de.dortaria.beans.TGame;
import de.dortaria.netcasting.XMLManager;

import java.io.IOException;
import java.text.ParseException;
import java.util.Locale;
import java.util.ResourceBundle;

import javax.xml.parsers.ParserConfigurationException;

import net.sf.jasperreports.engine.JRException;

import org.xml.sax.SAXException;

/**
 * Report generator reading the game XML from standard input and writing the
 * exported report to standard output.
 *
 */
public class ReportGenerator {
    XMLManager xmlManager = new XMLManager();
    ResourceBundle resources;
    
    /**
     * Creates the generator.
     * @param lang Report language code.
     * @throws ParserConfigurationException
     * @throws Exception
     */
    public ReportGenerator(String lang) throws ParserConfigurationException, Exception {
        // Looks up the Translations bundle for a locale built from the code, e.g. "EN";
        // ResourceBundle throws MissingResourceException when no bundle is found.
        resources = ResourceBundle.getBundle("Translations", new Locale(lang));
    }
    
    /**
     * Generates the report.
     * @param type Type of report to create.
     * @param header Default header.
     * @param footer Default footer.
     * @throws IOException
     * @throws ParseException
     * @throws ParserConfigurationException
     * @throws SAXException
     * @throws JRException
     */
    public void generate(GenericReport.ReportType type, String header, String footer) 
        throws IOException, ParseException, ParserConfigurationException, SAXException, JRException {
        // The whole game comes from standard input, so the caller must pipe the XML in.
        TGame game = xmlManager.importGame(System.in);
        GenericReport report = null;
        switch (type) {
        case Boxscore:
            report = new BoxscoreReport(game, null, resources, 0, 0, 0);
            break;
            
        case LineupEfficiency:
            report = new LineupReport(game, resources);
            break;
            
        case ShotChart:
            report = new ShotChartReport(game, resources, 0, 0, 0);
            break;
            
        case TeamComparison:
            // Statistic keys handed to the comparison report.
            report = new ComparisonReport(game, resources, new String[] {"FG", "P2FG", "P3FG", "FT", "RT", "AS", "TO", "PF", "ST", "BS", "RF", "FastBreak", "FromTurnover", "SecondChance", "InPaint", "BenchPoints"});
            break;
            
        case Rosters:
            report = new RostersReport(game, resources);
            break;
            
        case ScoreDevelopment:
            report = new ScoreDevelopmentReport(game, resources, null, null);
            break;
       
        case PlayByPlay:
            report = new PlayByPlayReport(game, null, resources);
            break;
            
        case PlayerEvaluation:
            report = new PlayerEvaluationReport(game, resources);
            break;
        }
        
        // With no matching case the report stays null and nothing is written.
        if (report != null) {
            report.setDefaultHeader(header);
            report.setDefaultFooter(footer);
            // fill must come before export, since fill produces the print that export turns into
            // bytes.
            report.fill();
            byte[] pdfRep = report.export();
            // Only report bytes go to standard output; main writes errors to standard error.
            System.out.write(pdfRep);
        }
    }
    
    public static void main(String[] args) {
        GenericReport.ReportType type;
        try {
            // A missing argument or an unknown type name throws, and the catch falls back to
            // Boxscore; the same pattern below gives "EN" and empty header and footer.
            type = GenericReport.ReportType.valueOf(args[0]);
        } catch (Exception e) {
            type = GenericReport.ReportType.Boxscore;
        }
        
        String lang;
        try {
            lang = args[1];
        } catch (Exception e) {
            lang = "EN";
        }
        
        String header;
        try {
            header = args[2];
        } catch (Exception e) {
            header = "";
        }
        
        String footer;
        try {
            footer = args[3];
        } catch (Exception e) {
            footer = "";
        }
        
        try {
            // Any failure is printed to standard error with its stack trace, and main then returns
            // normally.
            new ReportGenerator(lang).generate(type, header, footer);
        } catch (Exception e) {
            System.err.println(e.getMessage());
            e.printStackTrace();
        }
    }
}
