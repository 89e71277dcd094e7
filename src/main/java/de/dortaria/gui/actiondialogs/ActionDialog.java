/*
 * Builds a modal SWT dialog for editing one recorded game action. It has a button strip along the
 * bottom, an info group at the top with read-only facts, and a parameters group between them
 * holding the game clock and the team. open() runs a fixed order: initGUI creates the widgets,
 * loadData fills them from the action and the game, and then the event loop runs until the shell
 * is disposed. OK runs validate, then save writes the widget values back into the action and the
 * dialog closes; Cancel closes without saving. The subclasses shown override these four hooks and
 * call super first, so the base widgets exist and the base checks run before their own.
 */
package de.dortaria.gui.actiondialogs;

import de.dortaria.actions.TAction;
import de.dortaria.beans.TGame;
import de.dortaria.gui.ErrorHandlerUI;
import de.dortaria.gui.GenericWindow;
import de.dortaria.netcasting.Utils;

import java.util.ResourceBundle;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.FontData;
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

/**
 * Abstract superclass for specific action dialogs.  
 *  
 */
public abstract class ActionDialog extends GenericWindow {

	/**
	 * Supplies the two teams whose names fill the team combo; team number 1 is team1 and 2 is
	 * team2.
	 */
	protected TGame game;

	/**
	 * Edited in place by save(), which only runs once validate() has returned no message.
	 */
	protected TAction action;

	//containers
	protected Group infoPanel;
	protected Group mainPanel;
	protected Composite buttonPanel;

	//components
	protected Combo teamText;
	protected DateTime timeText;
	
	protected Label typeText;
	protected Label quarterText;
	protected Label followupText;
	
	public ActionDialog(Shell parent, ResourceBundle resources, TGame game, TAction action) {
		super(parent, resources);

		// Its own application-modal shell, so input to the parent window is blocked while the
		// dialog is open.
		shell = new Shell(parent, SWT.APPLICATION_MODAL | SWT.DIALOG_TRIM);
		
		this.game = game;
		this.action = action;
	}

	public void initGUI() {
		
		// Uses the system font's face at 8 points bold, so it can mark the value labels in the
		// info panel.
		Font boldFont = loadFont("bold", new FontData(display.getSystemFont().getFontData()[0].getName(), 8, SWT.BOLD));
		
		//////////////////////////////////////////////////////////
		// Buttons
		//////////////////////////////////////////////////////////
		
		buttonPanel = new Composite(shell, SWT.NONE);
		// Pinned to the bottom edge at a fixed 40 pixels and spanning the full width; mainPanel
		// later attaches its bottom to this panel, so it has to exist before mainPanel is laid
		// out.
		FormData dataLP = new FormData();
		dataLP.bottom = new FormAttachment(100, 0);
		dataLP.height = 40;
		dataLP.left = new FormAttachment(0, 0);
		dataLP.right = new FormAttachment(100, 0);
		buttonPanel.setLayoutData(dataLP);
		buttonPanel.setLayout(new FormLayout());

		Button executeButton = new Button(buttonPanel, SWT.PUSH);
		executeButton.setText(resources.getString("OKButton"));
		FormData data = new FormData();
		data.top = new FormAttachment(0, 4);
		data.bottom = new FormAttachment(100, -4);
		data.left = new FormAttachment(0, 20);
		// OK fills the left half from 20 pixels in to 10 pixels short of the centre, and Cancel
		// mirrors it on the right, leaving a 20 pixel gap in the middle.
		data.right = new FormAttachment(50, -10);
		executeButton.setLayoutData(data);
		// Pressing Enter in the dialog triggers OK and its validation.
		shell.setDefaultButton(executeButton);
		executeButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent evt) {
				onOK();
			}
		});
		
		Button cancelButton = new Button(buttonPanel, SWT.PUSH);
		cancelButton.setText(resources.getString("CancelButton"));
		data = new FormData();
		data.top = new FormAttachment(0, 4);
		data.bottom = new FormAttachment(100, -4);
		data.left = new FormAttachment(50, 10);
		data.right = new FormAttachment(100, -20);
		cancelButton.setLayoutData(data);
		cancelButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent evt) {
				// Closes without calling save, so the action keeps its old values; the event loop
				// in open() then ends.
				shell.dispose();
			}
		});

		//////////////////////////////////////////////////////////
		// Info panel
		//////////////////////////////////////////////////////////
		
		infoPanel = new Group(shell, SWT.NONE);
		infoPanel.setText(resources.getString("Action.ActionInfo"));
		FormData dataTop = new FormData();
		dataTop.top = new FormAttachment(0, 4);
		dataTop.left = new FormAttachment(0, 4);
		dataTop.right = new FormAttachment(100, -4);
		dataTop.height = 70;
		infoPanel.setLayoutData(dataTop);
		// Two columns, so widgets must be added as label/value pairs; every row in both panels,
		// including those added by subclasses, follows this pairing.
		GridLayout infoLayout = new GridLayout(2, false);
		infoLayout.horizontalSpacing = 20;
		infoLayout.verticalSpacing = 5;
		infoLayout.marginWidth = 10;
		infoLayout.marginHeight = 10;
		infoPanel.setLayout(infoLayout);

		//first row
		Label typeLabel = new Label(infoPanel, SWT.NONE);
		typeLabel.setText(resources.getString("Action.ActionType"));
		typeText = new Label(infoPanel, SWT.NONE);
		typeText.setFont(boldFont);

		Label quarterLabel = new Label(infoPanel, SWT.NONE);
		quarterLabel.setText(resources.getString("Quarter")+":");
		quarterText = new Label(infoPanel, SWT.NONE);
		quarterText.setFont(boldFont);
		
		Label followupLabel = new Label(infoPanel, SWT.NONE);
		followupLabel.setText(resources.getString("Action.IsFollowup"));
		followupText = new Label(infoPanel, SWT.NONE);
		followupText.setFont(boldFont);
		
		//////////////////////////////////////////////////////////
		// Main panel
		//////////////////////////////////////////////////////////
		
		mainPanel = new Group(shell, SWT.NONE);
		mainPanel.setText(resources.getString("Action.Parameters"));
		FormData dataText = new FormData();
		// Fills the space between the info panel above and the button panel below, so it grows
		// with whatever rows subclasses add.
		dataText.top = new FormAttachment(infoPanel);
		dataText.left = new FormAttachment(0, 4);
		dataText.right = new FormAttachment(100, -4);
		dataText.bottom = new FormAttachment(buttonPanel);
		mainPanel.setLayoutData(dataText);
		GridLayout mainLayout = new GridLayout(2, false);
		mainLayout.horizontalSpacing = 80;
		mainLayout.verticalSpacing = 5;
		mainLayout.marginWidth = 10;
		mainLayout.marginHeight = 10;
		mainPanel.setLayout(mainLayout);

		//first row: time
		Label timeLabel = new Label(mainPanel, SWT.NONE);
		timeLabel.setText(resources.getString("Action.Time"));
		// Only the two clock fields are used; save and validate combine them as 60*first+second,
		// e.g. 7 and 30 give 450.
		timeText = new DateTime(mainPanel, SWT.TIME | SWT.SHORT | SWT.BORDER);
		timeText.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		((GridData)timeText.getLayoutData()).widthHint = 200;

		//second row: team
		Label teamLabel = new Label(mainPanel, SWT.NONE);
		teamLabel.setText(resources.getString("Team"));
		teamText = new Combo(mainPanel, SWT.DROP_DOWN | SWT.READ_ONLY);
		teamText.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
	}

	public void loadData() throws Exception {
		// The three info labels are display only; nothing in save reads them back.
		typeText.setText(action.getActionType().toString());
		quarterText.setText(String.valueOf(action.getQuarter()));
		followupText.setText(action.getFollowUpId() == null? resources.getString("Action.No") : resources.getString("Action.Yes"));

		// Team1 is added first and team2 second, so combo index = team number - 1; a team value of
		// 0 or less leaves nothing selected, and validate rejects OK until the user picks one.
		teamText.add(game.getTeam1().getName());
		teamText.add(game.getTeam2().getName());
		if (action.getTeam() > 0) {
			teamText.select(action.getTeam()-1);
		}

		// The formatted time is split on ':' and the first two parts become the two clock fields;
		// a result without two numeric parts throws here, which open() catches and reports.
		String[] times = Utils.formatTime(action.getGameTime(), action.getQuarter()).split(":");
		timeText.setTime(Integer.parseInt(times[0]), Integer.parseInt(times[1]), 0);
		// Follow-up actions keep their clock locked to the value loaded from the action.
		if (action.getFollowUpId() != null) {
			timeText.setEnabled(false);
		}
	}

	/**
	 * A failed validation only shows the message, leaving the dialog open so the user can correct
	 * the input.
	 */
	private void onOK() {
		String errorMessage = validate();
		if (errorMessage == null) {
			save();
			dialogResult = true;
			shell.dispose();
		} else {
			messageBox(errorMessage, SWT.ICON_ERROR);
		}
	}

	protected void save() {
		// Converts the clock back, e.g. fields 5 and 12 give 312, and gameTime is the start time
		// of quarter+1 minus 312; the team is the combo index plus one.
		int elapsedTime = 60*timeText.getHours() + timeText.getMinutes();
		int gameTime = Utils.getQuarterStartTime(action.getQuarter() + 1) - elapsedTime;

		action.setGameTime(Utils.secsToDate(gameTime));
		action.setTeam(teamText.getSelectionIndex()+1);
	}

	protected String validate() {
		String msg = null;

		int elapsedTime = 60*timeText.getHours() + timeText.getMinutes();
		// Quarters numbered above the configured quarter count are overtime and use the overtime
		// length; e.g. with 4 quarters, quarter 5 is checked against 60*overtime_length.
		int maxTime = action.getQuarter()>conf.getInt("quarters") ? 60*conf.getInt("overtime_length") : 60*conf.getInt("quarter_length"); 
		// Only the first failing check is reported; the team is checked only once the time is in
		// range.
		if (elapsedTime < 0 || elapsedTime > maxTime) {
			msg = resources.getString("Action.InvalidTime");
		} else if (teamText.getSelectionIndex() == -1) {
			msg = resources.getString("Action.InvalidTeam");
		}

		return msg;
	}

	@Override	
	public boolean open() {
		// Setup errors stop the dialog and are reported by the outer catch, while errors during
		// the loop are reported by the inner catch and the loop keeps running; the finally block
		// disposes the window in every case.
		try {
			shell.setText(resources.getString("Action.Title"));
			shell.setImage(loadImage("icon", "fiba.gif"));
			shell.setLayout(new FormLayout());

			initGUI();
			loadData();

			shell.pack();
			center();
			shell.open();

			while (!shell.isDisposed()) {
				try {
					if (!display.readAndDispatch()) {
						display.sleep();
					}
				} catch (Exception e) {
					new ErrorHandlerUI(shell, e, resources.getString("Error.StartWindow")).process();
				}
			}
		} catch (Exception e) {
			new ErrorHandlerUI(shell, e, e.getMessage()).process();
		} finally {
			super.dispose();
		}

		// True only when onOK has saved, since that is the only place shown that sets it.
		return dialogResult;
	}

}
