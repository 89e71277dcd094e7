/*
 * Builds an application-modal form for editing a player's name, shirt number, height, position,
 * birth date and current club, with OK and Cancel buttons beneath. The constructor creates the
 * shell. initGUI fills it and stores each input in a protected field. open shows the form at a
 * fixed 310 by 310 size. OK and Enter only reach the empty onOK hook, which a subclass overrides
 * to use the values, while Cancel disposes the shell.
 */
package de.dortaria.gui.uidefinitions;

import de.dortaria.beans.TPosition;
import de.dortaria.gui.GenericWindow;

import java.util.ResourceBundle;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.DateTime;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

public abstract class EditPlayerWindowUI extends GenericWindow {

	/**
	 * Inputs set by initGUI for subclasses to fill and read; they are null before initGUI runs.
	 */
	protected Text firstNameText;

	protected Text lastNameText;

	protected Text shirtNumberText;

	protected Text currentClubText;

	protected Text heightText;

	protected Combo positionCombo;

	protected DateTime birthDate;

	/**
	 * Handles the OK button click.
	 */
	protected void onOK() {

	}

	/**
	 * Creates a new window with no contents.
	 * 
	 * @param parentShell
	 *            The parent shell.
	 * @param resourceBundle
	 *            The resources.
	 */
	public EditPlayerWindowUI(Shell parentShell, ResourceBundle resourceBundle) {
		super(parentShell, resourceBundle);
		shell = new Shell(parentShell, SWT.DIALOG_TRIM | SWT.APPLICATION_MODAL);
	}

	/**
	 * Creates the contents.
	 */
	@Override
	public void initGUI() {
		Group contentGroup = new Group(shell, SWT.NONE);
		contentGroup.setText(resources.getString("Edit.PlayerDetails"));
		FormData data = new FormData();
		data.top = new FormAttachment(0, 2);
		data.left = new FormAttachment(0, 2);
		data.right = new FormAttachment(100, -2);
		// Leaves a 40 px band at the bottom for the button composite, which attaches its top to
		// this group.
		data.bottom = new FormAttachment(100, -40);
		contentGroup.setLayoutData(data);

		GridLayout layout = new GridLayout(2, false);
		layout.horizontalSpacing = 20;
		layout.verticalSpacing = 10;
		layout.marginWidth = 10;
		layout.marginHeight = 10;
		contentGroup.setLayout(layout);

		Composite buttonComposite = new Composite(shell, SWT.NONE);
		data = new FormData();
		data.top = new FormAttachment(contentGroup);
		data.bottom = new FormAttachment(100, 0);
		data.left = new FormAttachment(0, 0);
		data.right = new FormAttachment(100, 0);
		buttonComposite.setLayoutData(data);
		FormLayout buttonLayout = new FormLayout();
		buttonComposite.setLayout(buttonLayout);

		Button okButton = new Button(buttonComposite, SWT.PUSH);
		okButton.setText(resources.getString("OKButton"));
		data = new FormData();
		data.top = new FormAttachment(0, 4);
		data.bottom = new FormAttachment(100, -4);
		// OK runs from 20 px in to 10 px left of center, and Cancel runs from 10 px right of
		// center to 20 px from the edge. Each takes half the width around a 20 px gap: at a 300 px
		// client width, OK spans 20–140 and Cancel spans 160–280, so each is 120 px wide.
		data.left = new FormAttachment(0, 20);
		data.right = new FormAttachment(50, -10);
		okButton.setLayoutData(data);
		// Enter in a text field fires onOK.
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

		Button cancelButton = new Button(buttonComposite, SWT.PUSH);
		cancelButton.setText(resources.getString("CancelButton"));
		data = new FormData();
		data.top = new FormAttachment(0, 4);
		data.bottom = new FormAttachment(100, -4);
		data.left = new FormAttachment(50, 10);
		data.right = new FormAttachment(100, -20);
		cancelButton.setLayoutData(data);
		cancelButton.addSelectionListener(new SelectionAdapter() {

			/**
			 * Disposes the window.
			 * 
			 * @see org.eclipse.swt.events.SelectionListener#widgetSelected(org.eclipse.swt.events.SelectionEvent)
			 */
			@Override
			public void widgetSelected(SelectionEvent event) {
				// Closes without calling onOK, discarding any edits.
				shell.dispose();
			}

		});

		// Each label is followed by its input, so the two-column grid pairs them row by row;
		// adding a control without its partner shifts every later pair.
		new Label(contentGroup, SWT.NONE).setText(resources
				.getString("Edit.FirstName"));
		firstNameText = new Text(contentGroup, SWT.BORDER);
		// The 150 px width hint on this field sets the preferred width of the whole second column,
		// and the other fill-horizontal controls stretch to that width.
		firstNameText.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		((GridData) firstNameText.getLayoutData()).widthHint = 150;

		new Label(contentGroup, SWT.NONE).setText(resources
				.getString("Edit.LastName"));
		lastNameText = new Text(contentGroup, SWT.BORDER);
		lastNameText.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));

		new Label(contentGroup, SWT.NONE).setText(resources
				.getString("Edit.ShirtNo"));
		shirtNumberText = new Text(contentGroup, SWT.BORDER);
		// Shirt number and height get a fixed 50 px hint instead of filling the column.
		shirtNumberText.setLayoutData(new GridData(50, SWT.DEFAULT));

		// The bundle text is used as a format pattern with 1.89 inserted, so the label shows a
		// sample height; if the pattern's placeholder cannot take a floating-point value, building
		// the window throws.
		new Label(contentGroup, SWT.NONE).setText(String.format(resources
				.getString("Edit.HeightFull"), 1.89));
		heightText = new Text(contentGroup, SWT.BORDER);
		heightText.setLayoutData(new GridData(50, SWT.DEFAULT));
		
		new Label(contentGroup, SWT.NONE).setText(resources.getString("Edit.Position"));

		// Read-only, so the user can only pick an entry; item indices follow the order that
		// TPosition.getValues returns.
		positionCombo = new Combo(contentGroup, SWT.BORDER | SWT.READ_ONLY);
		positionCombo.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		for (String c : TPosition.getValues())
			positionCombo.add(c);

		new Label(contentGroup, SWT.NONE).setText(resources
				.getString("Edit.Dob"));
		// Date-only picker shown in the platform's medium format.
		birthDate = new DateTime(contentGroup, SWT.BORDER | SWT.DATE | SWT.MEDIUM);
		birthDate.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));

		new Label(contentGroup, SWT.NONE).setText(resources
				.getString("Edit.CurrentClub"));
		currentClubText = new Text(contentGroup, SWT.BORDER);
		currentClubText.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
	}

	/**
	 * Opens the window.
	 * 
	 * @return The dialog result.
	 */
	@Override
	public boolean open() {
		// Fixed 310 by 310 size; the remaining arguments are handled by the inherited open.
		return super.open(new Point(310, 310), null, true, null);
	}
}
