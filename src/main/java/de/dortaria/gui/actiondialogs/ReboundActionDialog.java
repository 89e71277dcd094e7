/*
 * Adds a rebound-type dropdown to the player action dialog. It is filled in loadData from the
 * action's current type and written back in save. The two items are matched to TReboundType only
 * by position, so Offensive, Defensive must follow the enum's ordinal order. validate refuses a
 * save when nothing is picked.
 */
package de.dortaria.gui.actiondialogs;

import de.dortaria.actions.TAction;
import de.dortaria.actions.TReboundAction;
import de.dortaria.beans.TGame;

import java.util.ResourceBundle;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;

public class ReboundActionDialog extends PlayerActionDialog {
	protected Combo typeText;

	private TReboundAction rAction;

	public ReboundActionDialog(final Shell parent, final ResourceBundle messages, final TGame game, final TAction action) {
		super(parent, messages, game, action);
		rAction = (TReboundAction)action;
	}

	public void initGUI() {
		super.initGUI();

		new Label(mainPanel, SWT.NONE).setText(resources.getString("Action.ReboundType"));
		typeText = new Combo(mainPanel, SWT.DROP_DOWN | SWT.READ_ONLY);
		typeText.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		typeText.add(resources.getString("Offensive"));
		typeText.add(resources.getString("Defensive"));
	}

	public void loadData() throws Exception {
		super.loadData();

		// A null type leaves the combo with no selection, which validate then reports as an
		// invalid rebound.
		if (rAction.getType() != null)
			typeText.select(rAction.getType().ordinal());
	}

	protected void save() {
		// The selection index goes straight into values(); an index of -1 would throw here, so a
		// selection is required first.
		super.save();
		((TReboundAction)action).setType(TReboundAction.TReboundType.values()[typeText.getSelectionIndex()]);
	}

	protected String validate() {
		String errorMessage = super.validate();

		if (errorMessage == null && typeText.getSelectionIndex() == -1) {
			errorMessage = resources.getString("Action.InvalidRebound");
		}

		return errorMessage;
	}

}
