/*
 * Builds the modal dialog for entering a clock server address and port. initGUI first lays out a
 * fixed-height button band at the bottom. It then adds a group above the band with the server and
 * port fields, an up/down stepper for the port and a test button. OK and the test button forward
 * to the empty hooks onOK and onTestConnection, while Cancel disposes the shell.
 */
package de.dortaria.gui.uidefinitions;

import de.dortaria.gui.GenericWindow;
import de.dortaria.gui.components.UpDownButton;
import de.dortaria.gui.components.UpDownListener;

import java.util.ResourceBundle;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

public abstract class ConnectClockWindowUI extends GenericWindow {

	protected Text serverText;
	protected Text portText;
	/**
	 * Kept as a field, unlike the steppers in the other dialogs, so it stays reachable after
	 * initGUI returns.
	 */
	protected UpDownButton portUpDown;
	
	private static final int MARGIN = 2;
	
	public ConnectClockWindowUI(Shell parent, ResourceBundle resources) {
		super(parent, resources);
		this.shell = new Shell(parent, SWT.DIALOG_TRIM | SWT.APPLICATION_MODAL);
	}
		
	public void initGUI() {
		FormData fdLayout;
		FormLayout fl;
		
		// Created before the group because the group's bottom edge attaches to this band; the band
		// is 40 pixels high and pinned to the shell's bottom.
		Composite cmp = new Composite(this.shell, SWT.BORDER);
		fdLayout = new FormData();
		fdLayout.height = 40;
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
		// OK and Cancel are 150 pixels wide each and sit 10 pixels from the centre; in a band 400
		// pixels wide OK covers 40..190 and Cancel 210..360.
		fdLayout.left = new FormAttachment(50, -160);
		fdLayout.right = new FormAttachment(50, -10);
		btnOK.setLayoutData(fdLayout);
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
		fdLayout.right = new FormAttachment(50, 160);
		btnCancel.setLayoutData(fdLayout);
		btnCancel.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				// Cancel closes the dialog without calling onOK.
				shell.dispose();
			}
		});	
		
		Group grp = new Group(this.shell, SWT.NONE);
		grp.setText(resources.getString("AppSubtitle3"));
		fl = new FormLayout();
		grp.setLayout(fl);
		fdLayout = new FormData();
		fdLayout.left = new FormAttachment(0, MARGIN);
		// The group fills the shell from 2 pixels below the top down to 2 pixels above the button
		// band.
		fdLayout.bottom = new FormAttachment(cmp, -MARGIN);
		fdLayout.right = new FormAttachment(100, -MARGIN);
		fdLayout.top = new FormAttachment(0, MARGIN);
		grp.setLayoutData(fdLayout);
		
		Label lbl = new Label(grp, SWT.NONE);
		lbl.setText(resources.getString("Connect.Server") + ":");
		fdLayout = new FormData();
		fdLayout.left = new FormAttachment(0, 10);
		fdLayout.height = 20;
		fdLayout.width = 200;
		fdLayout.top = new FormAttachment(0, 10);
		lbl.setLayoutData(fdLayout);
		
		this.serverText = new Text(grp, SWT.BORDER);
		fdLayout = new FormData();
		fdLayout.left = new FormAttachment(lbl, 10);
		// Both the left and the right edge are attached, so the stretch between them, not the
		// width of 200, sets the field's width.
		fdLayout.top = new FormAttachment(0, 8);
		fdLayout.right = new FormAttachment(100, -10);
		fdLayout.width = 200;
		this.serverText.setLayoutData(fdLayout);
		
		Label lblPort = new Label(grp, SWT.NONE);
		lblPort.setText(resources.getString("TV.ServerPort") + ":");
		fdLayout = new FormData();
		fdLayout.left = new FormAttachment(0, 10);
		fdLayout.height = 20;
		fdLayout.width = 200;
		fdLayout.top = new FormAttachment(lbl, 10);
		lblPort.setLayoutData(fdLayout);
		
		this.portText = new Text(grp, SWT.BORDER);
		fdLayout = new FormData();
		// Attached to the server label rather than the port label; both labels are 200 pixels wide
		// at the same x, so the port field lands in the same column as the server field.
		fdLayout.left = new FormAttachment(lbl, 10);
		fdLayout.top = new FormAttachment(this.serverText, 10);
		// Ending 60 pixels from the right leaves room for the stepper, which runs from the field's
		// right edge to 40 pixels from the right, a width of 20 pixels.
		fdLayout.right = new FormAttachment(100, -60);
		this.portText.setLayoutData(fdLayout);
		
		this.portUpDown = new UpDownButton(grp);
		this.portUpDown.setUpDownListener(new UpDownListener(this.portText));
		fdLayout = new FormData();
		fdLayout.left = new FormAttachment(this.portText, 0);
		fdLayout.height = 26;
		fdLayout.top = new FormAttachment(this.serverText, 7);
		fdLayout.right = new FormAttachment(100, -40);
		this.portUpDown.setLayoutData(fdLayout);
		
		Button btnTest = new Button(grp, SWT.PUSH);
		btnTest.setText(resources.getString("TV.TestConnection"));
		btnTest.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				onTestConnection();
			}
		});
		fdLayout = new FormData();
		fdLayout.left = new FormAttachment(lblPort, 10);
		fdLayout.height = 30;
		fdLayout.top = new FormAttachment(this.portText, 10);
		fdLayout.right = new FormAttachment(100, -10);
		btnTest.setLayoutData(fdLayout);
	}
	
	public boolean open() {
		// Passes the parent shell's current size and the localized "Main.ConnectClock" string to
		// the inherited open, so the first argument follows the parent instead of a fixed point.
		return super.open(this.shell.getParent().getSize(), null, true, resources.getString("Main.ConnectClock"));
	}	
	
	// Callbacks
	protected void onOK() { }
	/**
	 * Fired by the test button; it is empty here, so the button has no effect unless a subclass
	 * overrides it.
	 */
	protected void onTestConnection() { }
	
}
