/*
 * Adds a player combo to the base dialog, filled from the selected team with a team-action entry
 * at position 0 followed by that team's players in list order. Position 0 stores player 0, and
 * position k stores the shirt number of the player at index k-1. validate allows position 0 only
 * for Rebound, Turnover and Foul actions. Changing the team reloads the list, and loadData loads
 * it once after the base class has selected the team.
 */
package de.dortaria.gui.actiondialogs;

import de.dortaria.actions.TAction;
import de.dortaria.actions.TActionFactory;
import de.dortaria.beans.TGame;
import de.dortaria.beans.TPlayer;
import de.dortaria.beans.TTeam;

import java.util.ResourceBundle;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;

/**
 * Dialog for data entry for the player actions. 
 *  
 */
public class PlayerActionDialog extends ActionDialog {

	//components
	protected Combo playerText;
	
	public PlayerActionDialog(Shell parent, ResourceBundle resources, TGame game, TAction action) {
		super(parent, resources, game, action);
	}

	@Override
	public void initGUI() {
		super.initGUI();

		Label playerLabel = new Label(mainPanel, SWT.NONE);
		playerLabel.setText(resources.getString("Player"));
		playerText = new Combo(mainPanel, SWT.DROP_DOWN | SWT.READ_ONLY);
		playerText.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));

		// Added after the team combo exists in super.initGUI, so every team change rebuilds the
		// player list.
		teamText.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent evt) {
				loadPlayers();
			}
		});
	}

	@Override
	public void loadData()  throws Exception {
		super.loadData();
		// Must follow super.loadData, which fills and selects the team combo that loadPlayers
		// reads.
		loadPlayers();
	}

	@Override
	protected String validate() {
		String msg = super.validate();

		if (msg == null) {
			// No selection fails first; the team-action entry fails for every type except rebound,
			// turnover and foul.
			if (playerText.getSelectionIndex() == -1) {
				msg = resources.getString("Action.InvalidPlayer");
			} else if (playerText.getSelectionIndex() == 0 &&
					(action.getActionType() != TActionFactory.TActionType.Rebound &&
					 action.getActionType() != TActionFactory.TActionType.Turnover &&
					 action.getActionType() != TActionFactory.TActionType.Foul)) {
				msg = resources.getString("Action.InvalidTeamAction");
			}
		}
		return msg;
	}

	@Override
	protected void save() {
		super.save();

		// super.save has already stored the team, so this uses the team the user chose: 1 is team1
		// and any other value is team2.
		TTeam team = action.getTeam() == 1? game.getTeam1() : game.getTeam2();
		int playerIndex = playerText.getSelectionIndex() - 1;
		if (playerIndex >= 0 && playerIndex < team.getPlayers().size()) {
			TPlayer player = team.getPlayers().get(playerIndex); 
			action.setPlayer(player.getShirtNumber());
		} else if (playerIndex == -1) {
			action.setPlayer(0);
		}
	}

	private void loadPlayers() {
		// Cleared first so repeated team changes do not append duplicate entries.
		playerText.removeAll();

		TTeam team = null;
		if (teamText.getSelectionIndex() == 0) {
			team = game.getTeam1();
		}
		if (teamText.getSelectionIndex() == 1) {
			team = game.getTeam2();
		}

		if (team != null) {
			playerText.add(resources.getString("TeamAction"));
			for(TPlayer player : team.getPlayers()) {
				playerText.add(player.toString());
			}
			// A stored shirt number selects its player, offset by one for the team-action entry; 0
			// selects the team-action entry.
			if (action.getPlayer()>0) {
				playerText.select(1 + team.getPlayerIndex(action.getPlayer()));
			} else {
				playerText.select(0);
			}
		}
	}
}
