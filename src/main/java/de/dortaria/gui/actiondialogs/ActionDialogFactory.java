/*
 * Picks the dialog subclass for an action from its action type and passes the parent's shell and
 * resources to it. Block, Steal and Assist share the plain player dialog. Any type not listed
 * leaves the result null, so callers must check for null before opening it.
 */
package de.dortaria.gui.actiondialogs;

import de.dortaria.actions.TAction;
import de.dortaria.beans.TGame;
import de.dortaria.gui.GenericWindow;

/**
 * Factory class returning the appropriate instance of ActionDialog according to the supplied
 * action type. 
 *  
 */
public class ActionDialogFactory {

	static public ActionDialog createActionDialog(GenericWindow parent, TGame game, TAction action) {
		ActionDialog result = null;
		
		// Each case must construct a dialog whose constructor accepts this action;
		// FoulActionDialog and FreeThrowActionDialog cast it to their own action class.
		switch (action.getActionType()) {
		case FreeThrow:
			result = new FreeThrowActionDialog(parent.getShell(), parent.getResources(), game, action);
			break;
		case Shot:
			result = new ShotActionDialog(parent.getShell(), parent.getResources(), game, action);
			break;
		case Timeout:
			result = new TimeoutActionDialog(parent.getShell(), parent.getResources(), game, action);
			break;
		case Substitution:
			result = new SubstitutionActionDialog(parent.getShell(), parent.getResources(), game, action);
			break;
		case Rebound:
			result = new ReboundActionDialog(parent.getShell(), parent.getResources(), game, action);
			break;
		case Foul:
			result = new FoulActionDialog(parent.getShell(), parent.getResources(), game, action);
			break;
		case Turnover:
			result = new TurnoverActionDialog(parent.getShell(), parent.getResources(), game, action);
			break;
		// These three types need only the team, the time and a player, so they share the base
		// player dialog.
		case Block:
		case Steal:
		case Assist:
			result = new PlayerActionDialog(parent.getShell(), parent.getResources(), game, action);
			break;
		}
		
		return result;
	}
}
