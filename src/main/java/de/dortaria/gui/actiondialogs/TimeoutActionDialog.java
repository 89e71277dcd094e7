/*
 * Timeout dialog that inserts a commercial entry at the top of the team dropdown, so index 0 means
 * commercial and every other entry moves down one. The action's team is stored as the raw combo
 * index.
 */
package de.dortaria.gui.actiondialogs;

import de.dortaria.actions.TAction;
import de.dortaria.beans.TGame;

import java.util.ResourceBundle;

import org.eclipse.swt.widgets.Shell;

public class TimeoutActionDialog extends ActionDialog {

	public TimeoutActionDialog(final Shell parent, final ResourceBundle messages, final TGame game, final TAction action) {
		super(parent, messages, game, action);
	}

	public void loadData() throws Exception {
		super.loadData();

		teamText.add(resources.getString("Action.Commercial"), 0);
		teamText.select(action.getTeam());
	}

	protected void save() {
		super.save();
		action.setTeam(teamText.getSelectionIndex());
	}
}
