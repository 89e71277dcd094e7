/*
 * Builds a modal dialog for entering a shirt number and choosing a player from a read-only combo
 * box, with an extra button for picking some other player. It creates the widgets and wires their
 * events, but stores no data and fills nothing in. playerCombo and shirtNumberText are protected,
 * so a subclass fills the combo and reads both fields. OK calls onOK and the extra button calls
 * onOtherPlayer; both are empty hooks here. Cancel disposes the shell, and the dialog opens with a
 * fixed 350 by 140 point.
 */
package de.dortaria.gui.uidefinitions;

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
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

public abstract class AddPlayerOnlineWindowUI extends GenericWindow {

	// Fields
	protected Combo playerCombo;
	/**
	 * Free text: nothing here limits it to digits.
	 */
	protected Text shirtNumberText;
	
	public AddPlayerOnlineWindowUI(Shell parentShell, ResourceBundle resources) {
		super(parentShell, resources);
		shell = new Shell(parentShell, SWT.BORDER | SWT.CLOSE | SWT.TITLE | SWT.APPLICATION_MODAL);
	}

	public void initGUI() {
		
		// Player selection group
		Group group=new Group(shell,SWT.NONE);
		group.setText(resources.getString("Edit.SelectPlayer"));
		FormData fd=new FormData();
		fd.top = new FormAttachment(0, 0);
		fd.right = new FormAttachment(100, 0);
		fd.left = new FormAttachment(0,0);
		// The group stops 40 px above the bottom, exactly where the button bar at 311 begins, so
		// the two areas neither overlap nor leave a gap.
		fd.bottom = new FormAttachment(100,-40);
		group.setLayoutData(fd);
		// Two columns that are not forced to equal widths: each row holds a caption on the left
		// and its input on the right.
		GridLayout layout = new GridLayout(2,false);
		layout.horizontalSpacing = 20;
		layout.verticalSpacing = 10;
		layout.marginWidth = 10;
		layout.marginHeight = 10;
		group.setLayout(layout);

		new Label(group, SWT.NONE).setText(resources.getString("Edit.ShirtNo"));
		shirtNumberText=new Text(group,SWT.BORDER);
		// A 50 px width hint keeps the shirt-number field narrow.
		shirtNumberText.setLayoutData(new GridData(50,SWT.DEFAULT));
		new Label(group, SWT.NONE).setText(resources.getString("Player"));
		// READ_ONLY means the user can only pick existing items, so the combo must be filled
		// before the dialog is useful.
		playerCombo=new Combo(group,SWT.READ_ONLY|SWT.DROP_DOWN);
		playerCombo.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		((GridData)playerCombo.getLayoutData()).minimumWidth = 200;
		// An empty filler label takes the left cell, so the "other player" button lines up in the
		// right column under the combo.
		new Label(group, SWT.NONE);
		final Button otherPlayerButton = new Button(group,SWT.PUSH);
		otherPlayerButton.setText(resources.getString("Edit.OtherPlayer"));
		otherPlayerButton.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		otherPlayerButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				onOtherPlayer();
			}
		});
		
		// Button bar
		Composite compButtonBar = new Composite(shell, SWT.BORDER);
		fd = new FormData();
		fd.top = new FormAttachment(100, -40);
		fd.bottom = new FormAttachment(100,0);
		fd.left = new FormAttachment(0,0);
		fd.right = new FormAttachment(100, 0);
		compButtonBar.setLayoutData(fd);
		compButtonBar.setLayout(new FormLayout());
		
		Button buttonOk = new Button(compButtonBar, SWT.PUSH);
		buttonOk.setText(resources.getString("OKButton"));
		fd = new FormData();
		fd.top = new FormAttachment(0, 5);
		fd.bottom = new FormAttachment(100, -5);
		fd.left = new FormAttachment(0, 10);
		fd.right = new FormAttachment(50, -10);
		buttonOk.setLayoutData(fd);
		// Enter in the dialog triggers the OK handler.
		shell.setDefaultButton(buttonOk);
		buttonOk.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				onOK();
			}
		});
		Button buttonCancel = new Button(compButtonBar, SWT.PUSH);
		buttonCancel.setText(resources.getString("CancelButton"));
		fd = new FormData();
		fd.top = new FormAttachment(0, 5);
		fd.bottom = new FormAttachment(100, -5);
		fd.left = new FormAttachment(50, 10);
		fd.right = new FormAttachment(100, -10);
		buttonCancel.setLayoutData(fd);
		buttonCancel.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				shell.dispose();
			}
		});
	}
	
	
	@Override
	public boolean open() {
		return super.open(new Point(350, 140), null, true, null);
	}

	protected void onOK() {
	}
	protected void onOtherPlayer() {
	}
	
}
