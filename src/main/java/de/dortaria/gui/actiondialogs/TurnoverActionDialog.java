/*
 * Adds a turnover-type dropdown to the player action dialog, loaded from and saved to the action's
 * type. The eleven items are matched to TTurnoverType by position only, so they must stay in the
 * enum's ordinal order. validate blocks a save when nothing is selected.
 */
package de.dortaria.gui.actiondialogs;

import de.dortaria.actions.TAction;
import de.dortaria.actions.TTurnoverAction;
import de.dortaria.beans.TGame;

import java.util.ResourceBundle;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;

public class TurnoverActionDialog extends PlayerActionDialog {
	protected Combo typeText;

	private TTurnoverAction tAction;

	public TurnoverActionDialog(final Shell parent, final ResourceBundle messages, final TGame game, final TAction action) {
		super(parent, messages, game, action);
		tAction = (TTurnoverAction)action;
	}

	public void initGUI() {
		super.initGUI();

		new Label(mainPanel, SWT.NONE).setText(resources.getString("Action.TurnoverType"));
		typeText = new Combo(mainPanel, SWT.DROP_DOWN | SWT.READ_ONLY);
		typeText.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		// Adding, removing or reordering an item here shifts every later type on load and save.
		// For example, moving Other up would save whatever constant sits at its new index.
		typeText.add(resources.getString("OutOfBounds"));
		typeText.add(resources.getString("Travelling"));
		typeText.add(resources.getString("BadPass"));
		typeText.add(resources.getString("BallHandling"));
		typeText.add(resources.getString("Secs3"));
		typeText.add(resources.getString("Secs5"));
		typeText.add(resources.getString("Secs8"));
		typeText.add(resources.getString("Secs24"));
		typeText.add(resources.getString("BackCourt"));
		typeText.add(resources.getString("OffensiveFoul"));
		typeText.add(resources.getString("Other"));
	}

	public void loadData() throws Exception {
		super.loadData();

		// A null type leaves no selection, which validate turns into the invalid-turnover message.
		if (tAction.getType() != null)
			typeText.select(tAction.getType().ordinal());
	}

	protected void save() {
		// The selection index goes straight into values(); an index of -1 would throw here.
		super.save();
		((TTurnoverAction)action).setType(TTurnoverAction.TTurnoverType.values()[typeText.getSelectionIndex()]);
	}

	protected String validate() {
		String errorMessage = super.validate();

		if (errorMessage == null && typeText.getSelectionIndex() == -1) {
			errorMessage = resources.getString("Action.InvalidTurnover");
		}

		return errorMessage;
	}

}
