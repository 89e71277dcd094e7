/*
 * Dialog that creates an action of the type stored on the selected radio button, built by
 * TActionFactory for the game passed in; the caller reads it through getNewAction after a true
 * result.
 */
package de.dortaria.gui.windows;

import de.dortaria.actions.TAction;
import de.dortaria.actions.TActionFactory;
import de.dortaria.beans.TGame;
import de.dortaria.gui.uidefinitions.AddActionWindowUI;

import java.util.ResourceBundle;

import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Shell;

public class AddActionWindow extends AddActionWindowUI {

	private TAction action;
	private TGame game;

	public AddActionWindow(Shell parent, ResourceBundle resources, TGame game) {
		super(parent, resources);
		this.game = game;
	}

	public void loadData() throws Exception {

	}

	@Override
	protected void onOK() {
		// Reset on every OK, so if no button is selected the dialog stays open and getNewAction
		// returns null.
		action = null;
		for (Button b: radioButtons)
			if (b.getSelection()) {
				action = TActionFactory.createAction((TActionFactory.TActionType)b.getData(), game);
			}
		if (action!=null) {
			dialogResult = true;
			shell.dispose();
		}
	}

	public TAction getNewAction() {
		return action;
	}

}
