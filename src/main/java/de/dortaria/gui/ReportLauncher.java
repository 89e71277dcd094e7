/*
 * Builds the chosen report for a game, asking for extra input through picker windows where a
 * report needs it. It adds online header and footer images for games that are not local, then
 * fills the report and either prints it or shows it in a ReportWindow. Windows and errors are
 * parented to the given GenericWindow's shell, whose resource bundle supplies the texts.
 */
package de.dortaria.gui;

import de.dortaria.beans.TGame;
import de.dortaria.gui.windows.ComparisonWindow;
import de.dortaria.gui.windows.PickPlayersWindow;
import de.dortaria.gui.windows.ReportIntervalWindow;
import de.dortaria.netcasting.DBManager;
import de.dortaria.netcasting.ErrorHandler;
import de.dortaria.netcasting.FEException;
import de.dortaria.netcasting.OnlineManager;
import de.dortaria.reports.BoxscoreReport;
import de.dortaria.reports.ComparisonReport;
import de.dortaria.reports.GenericReport;
import de.dortaria.reports.GenericReport.ReportType;
import de.dortaria.reports.LineupReport;
import de.dortaria.reports.PlayByPlayReport;
import de.dortaria.reports.PlayerEvaluationReport;
import de.dortaria.reports.RostersReport;
import de.dortaria.reports.ScoreDevelopmentReport;
import de.dortaria.reports.ShotChartReport;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Cursor;
import org.eclipse.swt.widgets.Composite;

/**
 * This class generates the reports for given input values.
 * It's necessary to create online reports with online image headers.
 */
public class ReportLauncher {
	private GenericWindow parentWindow;
	private DBManager dbManager;
	private OnlineManager onlineManager;
	private Composite composite;
	
	public ReportLauncher(GenericWindow parentWindow, DBManager dbManager, OnlineManager onlineManager) {
		//store params
		this.parentWindow = parentWindow;
		this.dbManager = dbManager;
		this.onlineManager = onlineManager;
	}

	/**
	 * Sets the composite
	 */
	public void setComposite(Composite composite) {
		this.composite = composite;
	}
	
	/**
	 * Launches a report for the given game and shows it in a report window
	 * @param type type of report
	 */
	public void launchReport(TGame game, ReportType type) {
		// This shortcut always shows the report in a viewer and never prints directly.
		launchReport(game, type, false);
	}
	
	/**
	 * Launches a report for the given game
	 * @param type type of report
	 * @param printDirectly true to print the report instead of showing it
	 */
	public void launchReport(TGame game, ReportType type, boolean printDirectly) {
		//declare report
		GenericReport report = null;
		// Boxscore and ShotChart receive these zero interval values when printing directly, since
		// the interval window is skipped then.
		int quarter = 0;
		int fromTime = 0;
		int toTime = 0;
		
		//get shot chart report window
		if ((type == ReportType.ShotChart || type == ReportType.Boxscore) && !printDirectly) {
			ReportIntervalWindow rep = new ReportIntervalWindow(this.parentWindow.getShell(), this.parentWindow.getResources(), game);
			// Closing the interval window without confirming ends the whole launch, so no report
			// is built.
			if (rep.open()) {
				//create shot chart with choosen interval
				quarter = rep.getQuarter();
				fromTime = rep.getTimeFromSec();
				toTime = rep.getTimeToSec();				
			} else {
				//do not create shot chart
				return;
			}
		}
		
		//fill report
		switch (type) {
			case Boxscore:
				// Boxscore gets the database manager as well as the interval chosen above.
				report = new BoxscoreReport(game, dbManager, parentWindow.getResources(), quarter, fromTime, toTime);
				break;
			case PlayerEvaluation:
				report = new PlayerEvaluationReport(game, parentWindow.getResources());
				break;
			case LineupEfficiency:
				report = new LineupReport(game, parentWindow.getResources());
				break;
			case TeamComparison:
				ComparisonWindow comparisonWindow = new ComparisonWindow(parentWindow.getShell(), parentWindow.getResources(), game);
				// If the category picker is cancelled, report stays null and everything below is
				// skipped without a message.
				if (comparisonWindow.open()) {
					report = new ComparisonReport(game, parentWindow.getResources(), comparisonWindow.getCategories());		
				}
				break;
			case PlayByPlay:
				report = new PlayByPlayReport(game, dbManager, parentWindow.getResources()); 
				break;
			case ScoreDevelopment:
				PickPlayersWindow pickWindow = new PickPlayersWindow(parentWindow.getShell(), parentWindow.getResources(), game);
				// The same holds for the player picker: cancelling leaves report null.
				if (pickWindow.open()) {
					report = new ScoreDevelopmentReport(game, parentWindow.getResources(), pickWindow.getPlayersA(), pickWindow.getPlayersB()); 
				}
				break;
			case ShotChart:
				report = new ShotChartReport(game, parentWindow.getResources(), quarter, fromTime, toTime);
				break;
			case Rosters:
				report = new RostersReport(game, parentWindow.getResources());
				break;
		}
		
		//add report header (if defined)
		if (report != null && onlineManager != null && game.getStatus() != TGame.TGameStatus.Local) {
			try {
				String[] static_urls = onlineManager.getReportImages(game);
				report.setDefaultHeader(static_urls[0]);
				report.setDefaultFooter(static_urls[1]);
			} catch (FEException e) {
				//ignore, report will still be generated
				(new ErrorHandler(e)).log();
			}
		}
		
		// Nothing is shown when report is null, for example after a cancelled picker or a type the
		// switch does not handle.
		if (report != null) {
			// The current cursor is kept so the finally block can restore it even when filling or
			// viewing fails.
			Cursor oldCursor = parentWindow.getShell().getCursor();
			Cursor waitCursor = parentWindow.loadCursor(SWT.CURSOR_WAIT);
			try {
				//set wait cursor
				parentWindow.getShell().setCursor(waitCursor);
				
				//fill report
				report.fill();
				
				//show report 
				if (printDirectly) {
					//directly print created report
					report.print();
				} else {
					//allow report viewer with print
					new ReportWindow(
						parentWindow.getShell(), 
						parentWindow.getResources(), 
						report.getReport()).open();
				}
			} catch (Exception e) {
				//problem creating report
				(new ErrorHandlerUI(parentWindow.getShell(), e, parentWindow.getResources().getString("Error.Report"))).process();
			} finally {
				//restore
				parentWindow.getShell().setCursor(oldCursor);
				waitCursor.dispose();
			}
		}
	}
}
