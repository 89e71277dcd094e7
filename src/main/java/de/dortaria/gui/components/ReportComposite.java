/*
 * Hosts a JasperAssistant ReportViewer inside a composite with a single-column grid. The toolbar
 * sits on top, the report area in the middle and a status bar at the bottom. createContents first
 * builds the viewer object and binds every toolbar action and contribution item to it: export
 * menu, print, reload, page navigation and zoom. It then creates the three child controls. Their
 * creation order decides their vertical order in the grid. getReportViewer exposes the same viewer
 * as an IReportViewer.
 */
package de.dortaria.gui.components;

import com.jasperassistant.designer.viewer.DefaultHyperlinkHandler;
import com.jasperassistant.designer.viewer.IReportViewer;
import com.jasperassistant.designer.viewer.ReportViewer;
import com.jasperassistant.designer.viewer.StatusBar;
import com.jasperassistant.designer.viewer.actions.ExportAsHtmlAction;
import com.jasperassistant.designer.viewer.actions.ExportAsMultiXlsAction;
import com.jasperassistant.designer.viewer.actions.ExportAsPdfAction;
import com.jasperassistant.designer.viewer.actions.ExportAsRtfAction;
import com.jasperassistant.designer.viewer.actions.ExportAsSingleXlsAction;
import com.jasperassistant.designer.viewer.actions.ExportMenuAction;
import com.jasperassistant.designer.viewer.actions.FirstPageAction;
import com.jasperassistant.designer.viewer.actions.LastPageAction;
import com.jasperassistant.designer.viewer.actions.NextPageAction;
import com.jasperassistant.designer.viewer.actions.PageNumberContributionItem;
import com.jasperassistant.designer.viewer.actions.PreviousPageAction;
import com.jasperassistant.designer.viewer.actions.PrintAction;
import com.jasperassistant.designer.viewer.actions.ReloadAction;
import com.jasperassistant.designer.viewer.actions.ZoomActualSizeAction;
import com.jasperassistant.designer.viewer.actions.ZoomComboContributionItem;
import com.jasperassistant.designer.viewer.actions.ZoomFitPageAction;
import com.jasperassistant.designer.viewer.actions.ZoomFitPageWidthAction;
import com.jasperassistant.designer.viewer.actions.ZoomInAction;
import com.jasperassistant.designer.viewer.actions.ZoomOutAction;

import org.eclipse.jface.action.Separator;
import org.eclipse.jface.action.ToolBarManager;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.ToolBar;

public class ReportComposite extends Composite {

	private ReportViewer reportViewer;

	public ReportComposite(Composite parent, int style) {
		super(parent, style);

		createContents();
	}
	
	
	private void createContents() {
		GridLayout gridLayout = new GridLayout();
		gridLayout.numColumns = 1;
		gridLayout.marginWidth = 2;
		gridLayout.marginHeight = 2;
		gridLayout.verticalSpacing = 2;
		setLayout(gridLayout);
		
		// The viewer is created before any action because each action is bound to it; its SWT
		// control is only made later by createControl.
		reportViewer = new ReportViewer(SWT.BORDER);
				
		ToolBarManager toolBarManager = new ToolBarManager(SWT.FLAT);
				
		
		  // Export formats are grouped under one drop-down menu, with PDF registered as its
		  // default action.
		  ExportMenuAction exportAction = new ExportMenuAction(reportViewer);
	      ExportAsPdfAction exportAsPdfAction;

	      exportAction.getMenuManager().add(exportAsPdfAction = new
	         ExportAsPdfAction(reportViewer));
	      exportAction.getMenuManager().add(new ExportAsRtfAction(reportViewer));
	      exportAction.getMenuManager().add(new ExportAsHtmlAction(reportViewer));
	      exportAction.getMenuManager().add(new
	         ExportAsSingleXlsAction(reportViewer));
	      exportAction.getMenuManager().add(new
	         ExportAsMultiXlsAction(reportViewer));
	      exportAction.setDefaultAction(exportAsPdfAction);

	      toolBarManager.add(exportAction);
			

	      toolBarManager.add(new PrintAction(reportViewer));
			
			// add reload action
			toolBarManager.add(new ReloadAction(reportViewer));
			
			// separator
			toolBarManager.add(new Separator());
			
			// add navigation actions
			toolBarManager.add(new FirstPageAction(reportViewer));
			toolBarManager.add(new PreviousPageAction(reportViewer));
			// The page-number field is only offered when SWT runs on the win32 platform; elsewhere
			// paging uses the four buttons alone.
			if (SWT.getPlatform().equals("win32")) {
				toolBarManager.add(new PageNumberContributionItem(reportViewer));
			}
			toolBarManager.add(new NextPageAction(reportViewer));
			toolBarManager.add(new LastPageAction(reportViewer));
			
			// separator
			toolBarManager.add(new Separator());

			// add zoom actions
			toolBarManager.add(new ZoomActualSizeAction(reportViewer));
			toolBarManager.add(new ZoomFitPageAction(reportViewer));
			toolBarManager.add(new ZoomFitPageWidthAction(reportViewer));

			// separator
			toolBarManager.add(new Separator());
			toolBarManager.add(new ZoomOutAction(reportViewer));
			toolBarManager.add(new ZoomComboContributionItem(reportViewer));
			toolBarManager.add(new ZoomInAction(reportViewer));

			// make the toolbar and set the layout data
			ToolBar toolbar = toolBarManager.createControl(this);
			// The toolbar stretches across the width but never takes extra height.
			GridData gridData = new GridData(SWT.FILL, SWT.CENTER, true, false);
			toolbar.setLayoutData(gridData);

			Control control = reportViewer.createControl(this);
			// Only the report area grabs spare space in both directions, so resizing the composite
			// enlarges the report, not the bars.
			GridData data = new GridData(SWT.FILL, SWT.FILL, true, true);
			control.setLayoutData(data);

			StatusBar statusBar = new StatusBar();
			statusBar.setReportViewer(reportViewer);
			// The status bar is created last, so it lands in the bottom row; it fills the width
			// with default vertical sizing.
			Control statusBarToolbar = statusBar.createControl(this);
			GridData statusBarGridData = new GridData();
			statusBarGridData.horizontalAlignment = SWT.FILL;
			statusBarGridData.grabExcessHorizontalSpace = true;
			statusBarToolbar.setLayoutData(statusBarGridData);
			
			// Hyperlinks inside a displayed report are handled by the library's default handler.
			reportViewer.addHyperlinkListener(new DefaultHyperlinkHandler());
			
	}
	
	
	public IReportViewer getReportViewer() {
		return reportViewer;
	}


	
	
	
	
	
}
