/*
 * Dialog for adding a player to one team of the current game, picked from the same team of the
 * initial game or created from scratch in the player editor. loadData fills the combo with players
 * whose id is missing from the current team. validate checks the shirt number against the
 * configured limits and the numbers already worn in the team. onOK then stores that number on the
 * chosen player. The caller reads the outcome through getSelectedPlayer once the dialog reports
 * success.
 */
package de.dortaria.gui.windows;

import de.dortaria.beans.TGame;
import de.dortaria.beans.TPlayer;
import de.dortaria.beans.TTeam;
import de.dortaria.gui.uidefinitions.AddPlayerOnlineWindowUI;

import java.util.ArrayList;
import java.util.List;
import java.util.ResourceBundle;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Shell;

public class AddPlayerOnlineWindow extends AddPlayerOnlineWindowUI {

	private TGame initialGame;
	private TGame game;
	/**
	 * 1 selects team 1; any other value selects team 2.
	 */
	private int teamIndex;
	private List<TPlayer> players;		// Players not in the team
	private TPlayer selectedPlayer;

	public AddPlayerOnlineWindow(Shell parent, ResourceBundle resources, TGame game, TGame initialGame, int teamIndex) {
		super(parent, resources);
		this.game = game;
		this.initialGame = initialGame;
		this.teamIndex = teamIndex;
		this.players = new ArrayList<TPlayer>();
	}

	public void loadData() throws Exception {
		TTeam team = (teamIndex == 1 ? game.getTeam1() : game.getTeam2());
		TTeam ihsTeam = (teamIndex == 1 ? initialGame.getTeam1() : initialGame.getTeam2());

		// Add players in the initial game but not in the team
		for (TPlayer ihsPlayer: ihsTeam.getPlayers()) {
			boolean found = false;
			for (TPlayer player: team.getPlayers())
				found |= (found || player.getId() == ihsPlayer.getId());
			if (!found) {
				players.add(ihsPlayer);
				playerCombo.add(ihsPlayer.getName() + " " + ihsPlayer.getSurname());
			}
		}

		// Check if there are more players
		if (players.size()==0)
			playerCombo.add(resources.getString("Edit.NoMorePlayers"));
		// With no candidates, index 0 is the placeholder entry and players stays empty, which
		// validate and onOK treat as nothing to add.
		playerCombo.select(0);
	}

	protected boolean validate() {
		String error= null;

		if (players.size()==0)
			return true;

		// The number must parse and lie within min_shirt_number..max_shirt_number, and
		// getPlayerIndex must not find it in the team; e.g. 7 is rejected if a team player already
		// wears 7.
		int shirtNumber = 0;
		TTeam team = (teamIndex == 1? game.getTeam1(): game.getTeam2());

		// Check that the shirt number is valid and not repeated
		try {
			shirtNumber = Integer.parseInt(shirtNumberText.getText());
		}
		catch (Exception error1) {
			error = resources.getString("Edit.InvalidShirtNo");
			shirtNumberText.setFocus();
		}
		if ((error==null && shirtNumber<conf.getInt("min_shirt_number")) || shirtNumber>conf.getInt("max_shirt_number")) {
			error = String.format(resources.getString("Edit.WrongShirtNo"), conf.getInt("min_shirt_number"), conf.getInt("max_shirt_number"));
			shirtNumberText.setFocus();
		}
		if (error==null && team.getPlayerIndex(shirtNumber) != -1) {
			error = resources.getString("Edit.RepeatShirtNo");
			shirtNumberText.setFocus();
		}

		if (error != null) {
			messageBox(error, SWT.ICON_ERROR);
			return false;
		}
		return true;
	}

	protected void onOK() {
		if (validate()) {
			int currentPlayerIndex = playerCombo.getSelectionIndex();
			// The index is checked against players because the placeholder entry has no player
			// behind it.
			if (currentPlayerIndex>=0 && currentPlayerIndex<players.size()) {
				int shirtNumber = Integer.parseInt(shirtNumberText.getText());
				selectedPlayer = players.get(currentPlayerIndex);
				selectedPlayer.setShirtNumber(shirtNumber);
			}

			// The dialog also succeeds with no candidate; selectedPlayer then stays null.
			dialogResult = true;
			shell.dispose();
		}
	}

	protected void onOtherPlayer() {
		TTeam team = (teamIndex == 1 ? game.getTeam1() : game.getTeam2());

		// After a yes, an editable player editor opens for this team with no existing player, and
		// the player it returns becomes the result instead of the combo choice.
		int confirm = messageBox(resources.getString("Edit.PlayerConfirm"), SWT.ICON_QUESTION | SWT.YES | SWT.NO);
		if (confirm==SWT.YES) {
			EditPlayerWindow playerEditor = new EditPlayerWindow(shell, resources, game, team, null);
			playerEditor.setEditable(true);
			if (playerEditor.open()) {
				selectedPlayer = playerEditor.getPlayer();
				dialogResult = true;
				shell.dispose();
			}
		}
	}

	public TPlayer getSelectedPlayer() {
		return selectedPlayer;
	}

}
