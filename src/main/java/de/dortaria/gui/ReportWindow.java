/*
 * A modal, resizable window that displays a filled JasperReports print in a ReportComposite
 * viewer.
 */
package de.dortaria.gui;

import de.dortaria.gui.components.ReportComposite;

import java.util.ResourceBundle;

import net.sf.jasperreports.engine.JasperPrint;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Shell;

public class ReportWindow extends GenericWindow {
	protected ReportComposite viewer;
	protected JasperPrint print;

	public ReportWindow(Shell parent, ResourceBundle resources, JasperPrint report) {
		super(parent, resources);
		this.print = report;
		this.shell = new Shell(parent, SWT.APPLICATION_MODAL|SWT.BORDER|SWT.MAX|SWT.MIN|SWT.RESIZE);
	}
	
	public void initGUI() {
		//create layout and set to composite
		shell.setLayout(new FillLayout());
		
		//create view for report
		viewer = new ReportComposite(shell, SWT.NONE);
	}

	/**
	 * Runs after initGUI in GenericWindow.open, so viewer already exists.
	 */
	public void loadData() throws Exception {
		//load jasper print object
		viewer.getReportViewer().setDocument(this.print);
	}

	public boolean open() {
		// Opens at the parent's size with a minimum of 300 x 200 and no packing; a null caption
		// means the AppTitle resource.
		return super.open(shell.getParent().getSize(), new Point(300, 200), false, null);
	}

}
