/*
 * Builds a modal dialog where the user ticks which game reports to include in a comparison. The
 * constructor replaces the inherited shell with an application-modal dialog shell and creates the
 * empty checkbox list. initGUI then fills the shell with a titled group, which holds a bold prompt
 * and sixteen checkboxes, and with a band holding OK and Cancel below it. Each checkbox carries a
 * string key as its data and a localized label, and is appended to the protected list in creation
 * order. OK forwards to the overridable onOK hook, which does nothing here, while Cancel only
 * disposes the shell.
 */
package de.dortaria.gui.uidefinitions;

import de.dortaria.gui.GenericWindow;

import java.util.ArrayList;
import java.util.List;
import java.util.ResourceBundle;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;

public abstract class ComparisonWindowUI extends GenericWindow {
	
	/**
	 * Holds every checkbox made by initGUI in on-screen order, so index i is the i-th box; each
	 * call to initGUI appends another sixteen.
	 */
	protected List<Button> checkboxes;
	
	public ComparisonWindowUI(Shell parent, ResourceBundle resources) {
		super(parent, resources);
		// Application-modal trim blocks input to the application's other windows until this dialog
		// is disposed.
		this.shell = new Shell(parent, SWT.DIALOG_TRIM | SWT.APPLICATION_MODAL);
		// Created here, before initGUI runs, so that initGUI can append to it.
		checkboxes = new ArrayList<Button>();
	}
	
	public void initGUI() {
		final int MARGIN = 2;
		FormData fdLayout;
		FormLayout fl;
		
		// The group runs from 2 pixels below the top to 40 pixels above the bottom, leaving a
		// 40-pixel strip for the button band attached beneath it.
		Group grp = new Group(this.shell, SWT.NONE);
		grp.setText(resources.getString("Comparison.Title"));
		fdLayout = new FormData();
		fdLayout.top = new FormAttachment(0, MARGIN);
		fdLayout.left = new FormAttachment(0, MARGIN);
		fdLayout.right = new FormAttachment(100, -MARGIN);
		fdLayout.bottom = new FormAttachment(100, -40);
		grp.setLayoutData(fdLayout);	
		GridLayout gl = new GridLayout(1, false);
		gl.marginWidth = 20;
		gl.marginHeight = 20;
		gl.horizontalSpacing = 5;
		gl.verticalSpacing = 5;
		grp.setLayout(gl);
		
		Composite cmp = new Composite(this.shell, SWT.NONE);
		fdLayout = new FormData();
		// Attaching the top to the group puts the band's top edge on the group's bottom edge, so
		// the band fills exactly the strip the group leaves free.
		fdLayout.top = new FormAttachment(grp);
		fdLayout.bottom = new FormAttachment(100, 0);
		fdLayout.left = new FormAttachment(0, 0);
		fdLayout.right = new FormAttachment(100, 0);
		cmp.setLayoutData(fdLayout);
		
		fl = new FormLayout();
		cmp.setLayout(fl);
		
		Button btnOK = new Button(cmp, SWT.PUSH);
		btnOK.setText(resources.getString("OKButton"));
		fdLayout = new FormData();
		fdLayout.top = new FormAttachment(0, 4);
		fdLayout.bottom = new FormAttachment(100, -4);
		fdLayout.left = new FormAttachment(0, 20);
		// OK spans from 20 pixels in to 10 pixels left of centre, and Cancel mirrors it on the
		// right; in a band 400 pixels wide that gives OK 20..190 and Cancel 210..380, with a
		// 20-pixel gap in the middle.
		fdLayout.right = new FormAttachment(50, -10);
		btnOK.setLayoutData(fdLayout);
		// As the default button, OK also fires on Enter, which leads to the same onOK call as a
		// click.
		this.shell.setDefaultButton(btnOK);
		btnOK.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				onOK();
			}
		});
		
		Button btnCancel = new Button(cmp, SWT.PUSH);
		btnCancel.setText(resources.getString("CancelButton"));
		fdLayout = new FormData();
		fdLayout.top = new FormAttachment(0, 4);
		fdLayout.bottom = new FormAttachment(100, -4);
		fdLayout.left = new FormAttachment(50, 10);
		fdLayout.right = new FormAttachment(100, -20);
		btnCancel.setLayoutData(fdLayout);
		btnCancel.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				// Cancel closes the dialog without calling onOK.
				shell.dispose();
			}
		});
		
		Label lbl = new Label(grp, SWT.NONE);
		lbl.setText(resources.getString("Comparison.Select"));
		
		GridData grdLayout = new GridData();
		grdLayout.horizontalSpan = 4;
		lbl.setLayoutData(grdLayout);
		
		// Takes the name of the first font-data entry of the system font, builds an 8-point bold
		// variant and hands it to the inherited loadFont under the key "bold".
		FontData fd = new FontData(this.display.getSystemFont().getFontData()[0].getName(), 8, SWT.BOLD);
		lbl.setFont(loadFont("bold", fd));
		
		// An empty label fills one row of the single-column grid, leaving a gap between the prompt
		// and the first checkbox.
		lbl = new Label(grp, SWT.NONE);
				
		// Add buttons for all the game reports
		Button chkbox = new Button(grp, SWT.CHECK);
		// The data key, not the label text, identifies each box; this box and the next seven start
		// ticked.
		chkbox.setData("FG");
		chkbox.setText(resources.getString("R.FG_L"));
		chkbox.setSelection(true);
		checkboxes.add(chkbox);
		
		chkbox = new Button(grp, SWT.CHECK);
		chkbox.setData("P2FG");
		chkbox.setText(resources.getString("R.P2FG_L"));
		chkbox.setSelection(true);
		checkboxes.add(chkbox);
		
		chkbox = new Button(grp, SWT.CHECK);
		chkbox.setData("P3FG");
		chkbox.setText(resources.getString("R.P3FG_L"));
		chkbox.setSelection(true);
		checkboxes.add(chkbox);

		chkbox = new Button(grp, SWT.CHECK);
		chkbox.setData("FT");
		chkbox.setText(resources.getString("R.FT_L"));
		chkbox.setSelection(true);
		checkboxes.add(chkbox);
		
		chkbox = new Button(grp, SWT.CHECK);
		chkbox.setData("RT");
		chkbox.setText(resources.getString("R.RT_L"));
		chkbox.setSelection(true);
		checkboxes.add(chkbox);
		
		chkbox = new Button(grp, SWT.CHECK);
		chkbox.setData("AS");
		chkbox.setText(resources.getString("R.AS_L"));
		chkbox.setSelection(true);
		checkboxes.add(chkbox);
		
		chkbox = new Button(grp, SWT.CHECK);
		chkbox.setData("TO");
		chkbox.setText(resources.getString("R.TO_L"));
		chkbox.setSelection(true);
		checkboxes.add(chkbox);
		
		chkbox = new Button(grp, SWT.CHECK);
		chkbox.setData("PF");
		chkbox.setText(resources.getString("R.PF_L"));
		chkbox.setSelection(true);
		checkboxes.add(chkbox);
		
		// From here on every box starts unticked, so by default only the first eight are selected.
		chkbox = new Button(grp, SWT.CHECK);
		chkbox.setData("ST");
		chkbox.setText(resources.getString("R.ST_L"));
		chkbox.setSelection(false);
		checkboxes.add(chkbox);
		
		chkbox = new Button(grp, SWT.CHECK);
		chkbox.setData("BS");
		chkbox.setText(resources.getString("R.BS_L"));
		chkbox.setSelection(false);
		checkboxes.add(chkbox);
		
		chkbox = new Button(grp, SWT.CHECK);
		chkbox.setData("RF");
		chkbox.setText(resources.getString("R.D_L"));
		chkbox.setSelection(false);
		checkboxes.add(chkbox);
		
		chkbox = new Button(grp, SWT.CHECK);
		chkbox.setData("FastBreak");
		chkbox.setText(resources.getString("R.FastBreak"));
		chkbox.setSelection(false);
		checkboxes.add(chkbox);
					
		chkbox = new Button(grp, SWT.CHECK);
		chkbox.setData("FromTurnover");
		chkbox.setText(resources.getString("R.FromTurnover"));
		chkbox.setSelection(false);
		checkboxes.add(chkbox);
					
		chkbox = new Button(grp, SWT.CHECK);
		chkbox.setData("SecondChance");
		chkbox.setText(resources.getString("R.SecondChance"));
		chkbox.setSelection(false);
		checkboxes.add(chkbox);
					
		chkbox = new Button(grp, SWT.CHECK);
		chkbox.setData("InPaint");
		chkbox.setText(resources.getString("R.InPaint"));
		chkbox.setSelection(false);
		checkboxes.add(chkbox);

		chkbox = new Button(grp, SWT.CHECK);
		chkbox.setData("BenchPoints");
		chkbox.setText(resources.getString("R.BenchPoints"));
		chkbox.setSelection(false);
		checkboxes.add(chkbox);
		
	}
	
	public boolean open() {
		// Hands a 400 by 270 point, a true flag and two nulls to the inherited open, and returns
		// its result unchanged.
		return super.open(new Point(400, 270), null, true, null);
	}	
	
	// Callbacks
	protected void onOK() { }
	
}
