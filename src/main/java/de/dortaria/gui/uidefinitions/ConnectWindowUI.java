/*
 * Lays out an application-modal login dialog with server, user and password fields, a remember
 * checkbox and centered OK and Cancel buttons, and leaves the behavior to subclasses. The
 * constructor creates the shell. initGUI builds the widgets into it and keeps the inputs in
 * protected fields. open passes the parent's size and a localized label to the inherited open. OK,
 * or Enter through the default button, only calls the empty onOK hook, so a subclass must override
 * it to read the fields and close the shell, while Cancel disposes the shell directly.
 */
package de.dortaria.gui.uidefinitions;

import de.dortaria.gui.GenericWindow;

import java.util.ResourceBundle;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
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
import org.eclipse.swt.widgets.Text;

public abstract class ConnectWindowUI extends GenericWindow {

	/**
	 * Input widgets created by initGUI for subclasses to read in onOK; each stays null until
	 * initGUI has run.
	 */
	protected Text serverText;

	protected Text userText;

	protected Text passwordText;

	protected Button rememberCheckbox;

	/**
	 * Empty hook that the OK listener calls; the listener does nothing else, so the dialog stays
	 * open unless an override disposes the shell.
	 */
	protected void onOK() {
	}

	/**
	 * Creates a new window for connecting to a server and entering user
	 * credentials.
	 * 
	 * @param parentShell
	 *            The parent shell.
	 * @param resourceBundle
	 *            The resources.
	 */
	public ConnectWindowUI(Shell parentShell, ResourceBundle resourceBundle) {
		super(parentShell, resourceBundle);
		shell = new Shell(parentShell, SWT.DIALOG_TRIM | SWT.APPLICATION_MODAL);
	}

	/**
	 * Initializes the GUI.
	 * 
	 * @see de.dortaria.gui.GenericWindow#initGUI()
	 */
	@Override
	public void initGUI() {
		Group contentGroup = new Group(shell, SWT.NONE);
		contentGroup.setText(resources.getString("Connect.Title"));
		FormData data = new FormData();
		data.top = new FormAttachment(0, 0);
		data.right = new FormAttachment(100, 0);
		data.left = new FormAttachment(0, 0);
		// Ends 50 px above the shell bottom, leaving the strip that the button composite fills by
		// attaching its top to this group.
		data.bottom = new FormAttachment(100, -50);
		contentGroup.setLayoutData(data);

		GridLayout layout = new GridLayout(2, false);
		layout.marginWidth = 20;
		layout.marginHeight = 10;
		layout.horizontalSpacing = 10;
		layout.verticalSpacing = 10;
		contentGroup.setLayout(layout);

		Composite buttonComp = new Composite(shell, SWT.BORDER);
		data = new FormData();
		data.top = new FormAttachment(contentGroup);
		data.bottom = new FormAttachment(100, 0);
		data.left = new FormAttachment(0, 0);
		data.right = new FormAttachment(100, 0);
		buttonComp.setLayoutData(data);
		FormLayout buttonLayout = new FormLayout();
		buttonComp.setLayout(buttonLayout);

		Button okButton = new Button(buttonComp, SWT.PUSH);
		okButton.setText(resources.getString("OKButton"));
		data = new FormData();
		data.top = new FormAttachment(0, 5);
		data.bottom = new FormAttachment(100, -5);
		// The offsets around the 50 % mark center the pair: OK spans from 155 px left of center to
		// 5 px left of it, and Cancel mirrors that on the right, giving two 150 px buttons with a
		// 10 px gap.
		data.left = new FormAttachment(50, -155);
		data.right = new FormAttachment(50, -5);
		okButton.setLayoutData(data);
		// Makes Enter in any text field fire the OK listener.
		shell.setDefaultButton(okButton);
		okButton.addSelectionListener(new SelectionAdapter() {

			/**
			 * Calls a method called onOK.
			 * 
			 * @see org.eclipse.swt.events.SelectionListener#widgetSelected(org.eclipse.swt.events.SelectionEvent)
			 */
			@Override
			public void widgetSelected(SelectionEvent event) {
				onOK();
			}

		});

		Button cancelButton = new Button(buttonComp, SWT.PUSH);
		cancelButton.setText(resources.getString("CancelButton"));
		data = new FormData();
		data.top = new FormAttachment(0, 5);
		data.bottom = new FormAttachment(100, -5);
		data.left = new FormAttachment(50, 5);
		data.right = new FormAttachment(50, 155);
		cancelButton.setLayoutData(data);
		cancelButton.addSelectionListener(new SelectionAdapter() {

			/**
			 * Disposes the window.
			 * 
			 * @see org.eclipse.swt.events.SelectionListener#widgetSelected(org.eclipse.swt.events.SelectionEvent)
			 */
			@Override
			public void widgetSelected(SelectionEvent event) {
				// Closes without calling onOK, so nothing entered is used.
				shell.dispose();
			}

		});

		Label serverLabel = new Label(contentGroup, SWT.NONE);
		serverLabel.setText(resources.getString("Connect.Server"));
		// All labels share the first grid column, so this 100 px hint widens the whole label
		// column; the 250 px hints below size the field column.
		GridData gData = new GridData(100, SWT.DEFAULT);
		serverLabel.setLayoutData(gData);

		serverText = new Text(contentGroup, SWT.BORDER);
		gData = new GridData(250, SWT.DEFAULT);
		serverText.setLayoutData(gData);

		Label userLabel = new Label(contentGroup, SWT.NONE);
		userLabel.setText(resources.getString("Connect.User"));

		userText = new Text(contentGroup, SWT.BORDER);
		gData = new GridData(250, SWT.DEFAULT);
		userText.setLayoutData(gData);

		Label pwLabel = new Label(contentGroup, SWT.NONE);
		pwLabel.setText(resources.getString("Connect.Password"));

		passwordText = new Text(contentGroup, SWT.BORDER | SWT.PASSWORD);
		gData = new GridData(250, SWT.DEFAULT);
		passwordText.setLayoutData(gData);

		// Empty filler cell in the label column, so the checkbox lands under the fields; without
		// it the checkbox would move into the label column.
		new Label(contentGroup, SWT.NONE);
		rememberCheckbox = new Button(contentGroup, SWT.CHECK);
		rememberCheckbox.setText(resources.getString("Connect.Remember"));
	}

	/**
	 * Opens the window.
	 * 
	 * @return The dialog result.
	 */
	@Override
	public boolean open() {
		// Passes the parent shell's current size and the localized Connect.Connect string; what
		// the null and true arguments control is decided by the inherited open.
		return super.open(shell.getParent().getSize(), null, true, resources
				.getString("Connect.Connect"));
	}
}
