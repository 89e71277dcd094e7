/*
 * Shared base of the reports, holding the game, resource bundle and parameter map. Its fill puts
 * the common parameters: header and footer images, game, software line and bundle. Each report's
 * fill adds its own before setting print. Header and footer images from URLs or bundled defaults
 * are cached under the user directory by MD5 name. print and export work only after fill has set
 * print.
 */
package de.dortaria.reports;

import de.dortaria.beans.TConfiguration;
import de.dortaria.beans.TGame;
import de.dortaria.netcasting.Utils;

import java.awt.Color;
import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;
import java.util.ResourceBundle;

import net.sf.jasperreports.engine.JRException;
import net.sf.jasperreports.engine.JasperExportManager;
import net.sf.jasperreports.engine.JasperPrint;
import net.sf.jasperreports.engine.JasperPrintManager;

/**
 * <p>This class holds the generic report data and related tasks.
 * Specific report classes inherit from this class.</p>
 *
 */
public abstract class GenericReport {
	public enum ReportType {
		Boxscore,
		Rosters,
		ShotChart,
		ScoreDevelopment,
		PlayerEvaluation,
		PlayByPlay,
		LineupEfficiency,
		TeamComparison
	}
	protected TConfiguration conf = TConfiguration.getInstance();
	protected TGame game;
	protected ResourceBundle resources;
	protected Map<String,Object> parameters;
	protected JasperPrint print;
	protected String defaultHeader;
	protected String defaultFooter;
	private String sep;

	public GenericReport(TGame game, ResourceBundle R) {
		this.game = game;
		this.resources = R;
		parameters = new HashMap<String,Object>();

		sep = System.getProperty("file.separator");
	}

	/**
	 * Test if the header or footer image is in cache.
	 * @param fileName the md5 of the file name or URL of the image
	 * @return <b>true</b> if the image is in cache
	 */
	private boolean cachedFileExists(String fileName) {
		// Creates the reports directory when missing and then returns false, as a new directory
		// holds nothing; any exception also gives false, so the caller fetches the image again.
		try {
			String reportsDir = Utils.getUserDir() + sep + "reports";
			File f = new File(reportsDir);
			if (!f.exists()) {
				f.mkdir();
			} else {
				f = new File(reportsDir+sep+fileName);
				return (f.exists());
			}
			return false;
		} catch(Exception e) {
			return false;
		}
		
	}
	
	/**
	 * An empty configured value falls back to the default. A URL has $G replaced by the game
	 * number and is downloaded once into a file named by the MD5 of the final URL; if that fails
	 * the URL itself is returned. When both values are empty the bundled /images file is copied
	 * into the cache; any other text is returned unchanged.
	 */
	private String getHeaderFooter(String value, String defaultValue, String defaultFileName) {
		String fileName = null;
		boolean isURL = false;
		boolean isCommandLine = false;
		
		if (value == null || value.length() == 0)
			value = defaultValue;

		try {
			new URL(value);
			isURL = true;
		} catch (MalformedURLException m) {}
		isCommandLine = (value == null || value.length() == 0);
		
		if (isURL) {
			value = value.replace("$G", game.getGameNumber());
			String md5 = Utils.md5(value);
			try {
				fileName = Utils.getUserDir() + sep + "reports" + sep + md5;
				if (!cachedFileExists(md5)) {
					Utils.saveStreamToFile(new URL(value).openStream(), fileName);
				}
			} catch (Exception e) {
				// download failed -> fall back to the URL itself
				fileName = value;
			}
		} else if (isCommandLine) { 
			String md5 = Utils.md5(defaultFileName);
			try {
				fileName = Utils.getUserDir() + sep + "reports" + sep + md5;
				if (!cachedFileExists(md5)) {
					Utils.saveStreamToFile(getClass().getResourceAsStream("/images/"+defaultFileName), fileName);
				}
			} catch (Exception e) {
				fileName = value;
			}
		} else {
			fileName = value;
		}
		return fileName;
	}

	public void fill() throws JRException {
		parameters.put("HeaderURL", getHeaderFooter(conf.getStr("report_header"), defaultHeader, "report_header.png"));
		parameters.put("FooterURL", getHeaderFooter(conf.getStr("report_footer"), defaultFooter, "report_footer.png"));
		parameters.put("Game", game);
		// Software line: the application title from the bundle followed by the version digits.
		parameters.put("Software", String.format("%s v. %d.%d.%d",
				resources.getString("AppTitle"),
				3,
				5,
				5));
		parameters.put("R",resources);
	}

	public void print() throws JRException {
		// Sends the report to the printer without showing a print dialog.
		JasperPrintManager.printReport(print, false);
	}

	public byte[] export() throws JRException {
		return JasperExportManager.exportReportToPdf(print);
	}

	/**
	 * Reads a decimal integer with red in the lowest byte, then green, then blue: 255 gives pure
	 * red and 65280 pure green. Negative or unparseable values give black.
	 */
	public Color getAWTColor(String value) {
		Color col = null;
		try {
			int i = Integer.parseInt(value);
			if (i >= 0)
				col = new Color (i&0xff,(i&0xff00)>>8,(i&0xff0000)>>16);
			else
				col = Color.BLACK;
		} catch (Exception e) {
			col = Color.BLACK;
		}
		return col;			
	}

	public JasperPrint getReport() {
		return print;
	}

	public void setDefaultHeader(String defaultHeader) {
		this.defaultHeader = defaultHeader;
	}
	public void setDefaultFooter(String defaultFooter) {
		this.defaultFooter = defaultFooter;
	}
}
