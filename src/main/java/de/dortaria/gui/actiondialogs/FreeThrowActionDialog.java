/*
 * Extends the player dialog with throws left, throw number, made/missed and three situation
 * checkboxes. The checkbox listeners keep second chance exclusive with both fast break and from
 * turnover, while fast break and from turnover may both be on. validate requires a made/missed
 * choice and both numbers in 0 to 3. The checks run in sequence, so a later failure overwrites an
 * earlier message. save parses the two text fields and maps the made/missed position onto
 * TFreeThrowMade values by ordinal.
 */
package de.dortaria.gui.actiondialogs;

import de.dortaria.actions.TAction;
import de.dortaria.actions.TFreeThrowAction;
import de.dortaria.beans.TGame;

import java.util.ResourceBundle;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

/**
 * Dialog for data entry for free throw actions. 
 *  
 */
public class FreeThrowActionDialog extends PlayerActionDialog {

	//components
	private Text throwsLeftText;
	private Text throwNumberText;
	private Combo madeMissedText;
	private Button fastBreakBox;
	private Button secondChanceBox;
	private Button fromTurnoverBox;

	private TFreeThrowAction ftAction;

	public FreeThrowActionDialog(Shell parent, ResourceBundle resources, TGame game, TAction action) {
		super(parent, resources, game, action);

		ftAction = (TFreeThrowAction) action;
	}

	@Override
	public void initGUI() {
		super.initGUI();

		Label throwsLeftLabel = new Label(mainPanel, SWT.NONE);
		throwsLeftLabel.setText(resources.getString("Action.ThrowsLeft"));
		throwsLeftText = new Text(mainPanel, SWT.BORDER);
		throwsLeftText.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));

		Label throwNumberLabel = new Label(mainPanel, SWT.NONE);
		throwNumberLabel.setText(resources.getString("Action.ThrowNumber"));
		throwNumberText = new Text(mainPanel, SWT.BORDER);
		throwNumberText.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));

		Label madeMissedLabel = new Label(mainPanel, SWT.NONE);
		madeMissedLabel.setText(resources.getString("Action.MadeMissed"));
		madeMissedText = new Combo(mainPanel, SWT.DROP_DOWN | SWT.READ_ONLY);
		madeMissedText.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		// Position 0 is Made and 1 is Missed; loadData and save treat these as TFreeThrowMade
		// ordinals, so the order must follow that enum.
		madeMissedText.add(resources.getString("Made"));
		madeMissedText.add(resources.getString("Missed"));

		Label fastBreakLabel = new Label(mainPanel, SWT.NONE);
		fastBreakLabel.setText(resources.getString("FastBreak"));
		fastBreakBox = new Button(mainPanel, SWT.CHECK);
		fastBreakBox.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// Checking fast break clears second chance; unchecking it changes nothing else.
				if (fastBreakBox.getSelection() == true) {
					secondChanceBox.setSelection(false);
				}
			}
		});

		Label secondChanceLabel = new Label(mainPanel, SWT.NONE);
		secondChanceLabel.setText(resources.getString("SecondChance"));
		secondChanceBox = new Button(mainPanel, SWT.CHECK);
		secondChanceBox.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// Second chance clears both other boxes, because it is exclusive with each of
				// them.
				if (secondChanceBox.getSelection() == true) {
					fastBreakBox.setSelection(false);
					fromTurnoverBox.setSelection(false);
				}
			}
		});

		Label fromTurnoverLabel = new Label(mainPanel, SWT.NONE);
		fromTurnoverLabel.setText(resources.getString("FromTurnover"));
		fromTurnoverBox = new Button(mainPanel, SWT.CHECK);
		fromTurnoverBox.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// Checking from turnover clears second chance but leaves fast break as it is.
				if (fromTurnoverBox.getSelection() == true) {
					secondChanceBox.setSelection(false);
				}
			}
		});
	}

	@Override
	public void loadData() throws Exception {
		super.loadData();
		
		throwsLeftText.setText(String.valueOf(ftAction.getThrowsLeft()));
		throwNumberText.setText(String.valueOf(ftAction.getThrowNumber()));
		if (ftAction.getMade() != null) {
			madeMissedText.select(ftAction.getMade().ordinal());
		}
		// SWT's setSelection sends no selection event, so stored flags are shown as loaded even
		// when they conflict; the exclusivity rules apply only to clicks.
		fastBreakBox.setSelection(ftAction.isFastBreak());
		secondChanceBox.setSelection(ftAction.isSecondChance());
		fromTurnoverBox.setSelection(ftAction.isFromTurnover());
	}

	protected void save() {
		super.save();
		
		// save runs only after validate accepted both fields, so these parses see values from 0 to
		// 3.
		ftAction.setThrowsLeft(Integer.parseInt(throwsLeftText.getText()));
		ftAction.setThrowNumber(Integer.parseInt(throwNumberText.getText()));
		ftAction.setMade(TFreeThrowAction.TFreeThrowMade.values()[madeMissedText.getSelectionIndex()]);
		ftAction.setFastBreak(fastBreakBox.getSelection());
		ftAction.setSecondChance(secondChanceBox.getSelection());
		ftAction.setFromTurnover(fromTurnoverBox.getSelection());
	}
	
	protected String validate() {
		String msg = super.validate();

		if (msg == null) {
			if (madeMissedText.getSelectionIndex() == -1) {
				msg = resources.getString("Action.InvalidMadeMissed");
			}
			
			// All three checks run, and the last failing one sets the message; e.g. no made/missed
			// choice plus throw number "x" reports InvalidThrowNumber.
			try {
				int value = Integer.parseInt(throwNumberText.getText());
				if (value < 0 || value > 3) {
					msg = resources.getString("Action.InvalidThrowNumber");
				}
			} catch (Exception e) {
				msg = resources.getString("Action.InvalidThrowNumber");
			}

			// Checked last, so an invalid throws-left value hides any earlier message.
			try {
				int value = Integer.parseInt(throwsLeftText.getText());
				if (value < 0 || value > 3) {
					msg = resources.getString("Action.InvalidThrowsLeft");
				}
			} catch (Exception e) {
				msg = resources.getString("Action.InvalidThrowsLeft");
			}
			
		}
		return msg;
	}
}
