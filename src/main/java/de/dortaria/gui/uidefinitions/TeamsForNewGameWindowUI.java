/*
 * Builds a modal dialog for choosing the two teams of a new game: a read-only combo for team A, a
 * free-text field for team B and an away-game checkbox, above an OK/Cancel strip. Subclasses fill
 * the combo and read these protected fields in their onOK override. The OK button only calls onOK,
 * while Cancel disposes the shell.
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
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

public abstract class TeamsForNewGameWindowUI extends GenericWindow {
	
	protected Combo team1Combo;
	protected Text team2Text;
	protected Button awayCheck;
	
	public TeamsForNewGameWindowUI(Shell parent, ResourceBundle resources) {
		super(parent, resources);
		// Replaces the shell with an application-modal dialog shell before initGUI adds widgets to
		// it.
		shell = new Shell(parent, SWT.APPLICATION_MODAL | SWT.DIALOG_TRIM);
	}
	
	public void initGUI() {
		Group teamsGroup = new Group(shell,SWT.NONE);
		teamsGroup.setText(resources.getString("Edit.SelectTeams"));
		FormData teamsGroupData = new FormData();
		teamsGroupData.left = new FormAttachment(0,4);
		teamsGroupData.top = new FormAttachment(0,0);
		teamsGroupData.right = new FormAttachment(100,-4);
		teamsGroupData.height = 100;
		teamsGroup.setLayoutData(teamsGroupData);
		teamsGroup.setLayout(new FormLayout());

		// READ_ONLY limits team A to the entries the combo is given, whereas team B is typed
		// freely into a Text.
		team1Combo = new Combo(teamsGroup, SWT.DROP_DOWN | SWT.READ_ONLY);
		FormData teamAData = new FormData();
		// The top and bottom attachments at 40% with offsets of −10 and +10 make the control 20 px
		// high, centred at 40% of the group's height.
		teamAData.top = new FormAttachment(40, -10);
		teamAData.bottom = new FormAttachment(40, 10);
		teamAData.left = new FormAttachment(0,10);
		teamAData.right = new FormAttachment(50,-10);
		teamAData.width = 200;
		team1Combo.setLayoutData(teamAData);

		Label label = new Label(teamsGroup, SWT.NONE);
		label.setText(resources.getString("Edit.TeamA"));
		FormData teamALabel = new FormData();
		// Each label is attached by its bottom edge to 5 px above its control, so it floats just
		// over the field.
		teamALabel.bottom = new FormAttachment(team1Combo,-5);
		teamALabel.left = new FormAttachment(0,10);
		label.setLayoutData(teamALabel);
		
		team2Text = new Text(teamsGroup, SWT.BORDER);
		FormData teamBData = new FormData();
		teamBData.top = new FormAttachment(40, -10);
		teamBData.bottom = new FormAttachment(40, 10);
		teamBData.left = new FormAttachment(50,10);
		teamBData.right = new FormAttachment(100,-10);
		teamBData.width = 200;
		team2Text.setLayoutData(teamBData);

		Label label2 = new Label(teamsGroup, SWT.NONE);
		label2.setText(resources.getString("Edit.TeamB"));
		FormData teamBLabel = new FormData();
		teamBLabel.bottom = new FormAttachment(team2Text,-5);
		teamBLabel.left = new FormAttachment(50,10);
		label2.setLayoutData(teamBLabel);
				
		// Placed 10 px below the team B field, in the right half.
		awayCheck = new Button(teamsGroup, SWT.CHECK);
		awayCheck.setText(resources.getString("Edit.AwayGame"));
		FormData awayCheckData = new FormData();
		awayCheckData.top = new FormAttachment(team2Text, 10);
		awayCheckData.height = 20;
		awayCheckData.left = new FormAttachment(50,10);
		awayCheckData.right = new FormAttachment(100,-10);
		awayCheckData.width = 200;
		awayCheck.setLayoutData(awayCheckData);
				
		Composite okComposite = new Composite(shell, SWT.BORDER);
		FormData okCompositeData = new FormData();
		okCompositeData.top = new FormAttachment(teamsGroup);
		okCompositeData.bottom = new FormAttachment(100,0);
		okCompositeData.left = new FormAttachment(0,0);
		okCompositeData.right = new FormAttachment(100,0);
		// Top and bottom attachments together with a height of 45 all constrain this composite.
		okCompositeData.height = 45;
		okComposite.setLayoutData(okCompositeData);
		okComposite.setLayout(new FormLayout());
		Button okButton = new Button(okComposite, SWT.PUSH );
		okButton.setText(resources.getString("OKButton"));
		FormData okButtonData = new FormData();
		okButtonData.top = new FormAttachment(0,4);
		okButtonData.bottom = new FormAttachment(100,-4);
		// The buttons are each 150 px wide, set 10 px either side of the centre. For example, in a
		// 400 px wide composite, OK spans 40–190 and Cancel spans 210–360.
		okButtonData.left = new FormAttachment(50,-160);
		okButtonData.right = new FormAttachment(50,-10);
		okButton.setLayoutData(okButtonData);
		shell.setDefaultButton(okButton);
		okButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				// OK does not close the dialog. Validation and closing are left to the onOK
				// override.
				onOK();
			}
		});
		
		Button cancelButton = new Button(okComposite, SWT.PUSH);
		cancelButton.setText(resources.getString("CancelButton"));
		FormData cancelButtonData = new FormData();
		cancelButtonData.top = new FormAttachment(0,4);
		cancelButtonData.bottom = new FormAttachment(100,-4);
		cancelButtonData.left = new FormAttachment(50,10);
		cancelButtonData.right = new FormAttachment(50,160);		
		cancelButton.setLayoutData(cancelButtonData);
		cancelButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				// Cancel disposes the shell directly without calling any hook.
				shell.dispose();
			}
		});
	}
	
	public boolean open() {
		// Passes the parent's current size to GenericWindow.open, along with a true flag that the
		// TV window passes as false.
		return super.open(shell.getParent().getSize(),null,true,null);
		}
	
	/**
	 * An empty hook called by the OK button.
	 */
	protected void onOK() {}
	
	}
