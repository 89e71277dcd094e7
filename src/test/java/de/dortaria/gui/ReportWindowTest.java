/*
 * Fills a ComparisonReport of the test game in English and opens ReportWindow on it. It reaches
 * the viewer's toolbar actions and its page label by walking the children of the viewer composite.
 * It runs next page and zoom in and checks the page index, label and zoom, then runs every entry
 * of the export menu into a temporary file and checks how each file starts.
 */
package de.dortaria.gui;

import com.jasperassistant.designer.viewer.IReportViewer;
import com.jasperassistant.designer.viewer.actions.AbstractExportAction;
import com.jasperassistant.designer.viewer.actions.ExportMenuAction;
import com.jasperassistant.designer.viewer.actions.NextPageAction;
import com.jasperassistant.designer.viewer.actions.ZoomInAction;

import de.dortaria.beans.TGame;
import de.dortaria.netcasting.XMLManager;
import de.dortaria.reports.ComparisonReport;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.ResourceBundle;

import junit.framework.TestCase;

import org.eclipse.jface.action.ActionContributionItem;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.action.IContributionItem;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;

/**
 * The report window with a report of several pages: the toolbar's actions page, zoom and export it.
 */
public class ReportWindowTest extends TestCase {

	public void testViewerPagesZoomsAndExports() throws Exception {
		// A fixed locale, so the texts do not depend on the machine's default.
		ResourceBundle R = ResourceBundle.getBundle("Translations", Locale.ENGLISH);
		TGame game = new XMLManager().importGame("testgame.log");
		ComparisonReport report = new ComparisonReport(game, R, new String[] {"FG", "P2FG", "P3FG", "FT", "RT", "AS", "TO", "PF", "ST", "BS", "RF", "FastBreak", "FromTurnover", "SecondChance", "InPaint", "BenchPoints"});
		report.fill();
		Shell parent = new Shell(Display.getDefault());
		parent.setSize(800, 600);
		ReportWindow window = new ReportWindow(parent, R, report.getReport());
		window.initGUI();
		window.loadData();
		window.shell.setSize(800, 600);
		window.shell.layout(true, true);
		IReportViewer viewer = window.viewer.getReportViewer();
		int pages = viewer.getPageCount();
		// At least two pages are needed for the next-page check to move anywhere.
		assertTrue(pages > 1);

		List<IAction> actions = new ArrayList<IAction>();
		Label status = null;
		for (Control c : window.viewer.getChildren()) {
			if (c instanceof ToolBar) {
				// Only items backed by an ActionContributionItem carry an IAction; separators and
				// other items are skipped.
				for (ToolItem item : ((ToolBar) c).getItems())
					if (item.getData() instanceof ActionContributionItem)
						actions.add(((ActionContributionItem) item.getData()).getAction());
			} else if (c instanceof Label) {
				status = (Label) c;
			}
		}
		// The label shows the page number counting from 1, while getPageIndex counts from 0, so
		// one step gives index 1 and "2 / n".
		assertEquals("1 / " + pages, status.getText());
		for (IAction a : actions) {
			if (a instanceof NextPageAction)
				a.run();
		}
		assertEquals(1, viewer.getPageIndex());
		assertEquals("2 / " + pages, status.getText());
		// The zoom is saved before zoom in runs, so an increase can be checked.
		double zoom = viewer.getZoom();
		for (IAction a : actions) {
			if (a instanceof ZoomInAction)
				a.run();
		}
		assertTrue(viewer.getZoom() > zoom);

		// Export menu: PDF, RTF, HTML and both XLS, each checked by the start of the written file.
		String[] starts = {"%PDF", "{\\rtf", "<html", "\u00d0\u00cf\u0011\u00e0", "\u00d0\u00cf\u0011\u00e0"};
		int n = 0;
		for (IAction a : actions) {
			if (!(a instanceof ExportMenuAction))
				continue;
			for (IContributionItem item : ((ExportMenuAction) a).getMenuManager().getItems()) {
				// Each export goes to its own temporary file, removed when the JVM exits.
				File file = File.createTempFile("report", ".out");
				file.deleteOnExit();
				((AbstractExportAction) ((ActionContributionItem) item).getAction()).export(viewer.getDocument(), file.getPath());
				String head = new String(Files.readAllBytes(file.toPath()), "ISO-8859-1");
				// Compared after trimming and lower-casing, so leading whitespace or "<HTML" still
				// pass.
				assertTrue(head.substring(0, 20), head.trim().toLowerCase().startsWith(starts[n].toLowerCase()));
				n++;
			}
		}
		// Exactly five export entries must exist, one for each expected start.
		assertEquals(5, n);
		parent.dispose();
	}
}
