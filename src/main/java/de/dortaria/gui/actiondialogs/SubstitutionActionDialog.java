/*
 * Edits a substitution with two dropdowns for the player going out and the player coming in, both
 * listing the players of the team picked in teamText. Both lists are rebuilt on loadData and
 * whenever the team selection changes. Each list has a leading None entry at index 0, so team
 * player i sits at combo index i + 1. The action stores shirt numbers, with 0 meaning none.
 * validate requires at least one real player and two different entries.
 */
package de.dortaria.gui.actiondialogs;

import de.dortaria.actions.TAction;
import de.dortaria.actions.TSubstitutionAction;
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

public class SubstitutionActionDialog extends ActionDialog {
	private Combo playerInText;
	private Combo playerOutText;

	private TSubstitutionAction sAction;

	public SubstitutionActionDialog(final Shell parent, final ResourceBundle messages, final TGame game, final TAction action) {
		super(parent, messages, game, action);
		sAction = (TSubstitutionAction)action;
	}

	public void initGUI() {
		super.initGUI();

		new Label(mainPanel, SWT.NONE).setText(resources.getString("Action.PlayerOut"));
		playerOutText = new Combo(mainPanel, SWT.DROP_DOWN | SWT.READ_ONLY);
		playerOutText.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));

		new Label(mainPanel, SWT.NONE).setText(resources.getString("Action.PlayerIn"));
		playerInText = new Combo(mainPanel, SWT.DROP_DOWN | SWT.READ_ONLY);
		playerInText.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		
		// Changing team rebuilds both player lists, which drops any earlier pick.
		teamText.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent selectionEvent) {
				loadPlayers();
			}
		});
	}

	public void loadData() throws Exception {
		super.loadData();

		loadPlayers();
	}

	private void loadPlayers() {
		playerInText.removeAll();
		playerOutText.removeAll();
		
		TTeam selectedTeam = null;

		// Combo index 0 is team 1 and index 1 is team 2; any other index, such as -1 with nothing
		// picked, leaves both lists empty.
		if (teamText.getSelectionIndex() == 0)
			selectedTeam = game.getTeam1();

		if (teamText.getSelectionIndex() == 1)
			selectedTeam = game.getTeam2();
		
		if (selectedTeam != null) {
			playerInText.add(resources.getString("Action.None"));
			playerOutText.add(resources.getString("Action.None"));

			for (TPlayer player: selectedTeam.getPlayers()) {
				playerInText.add(player.toString());
				playerOutText.add(player.toString());
			}
			
			// Shirt number 0 means none. Otherwise getPlayerIndex gives the list position and the
			// +1 skips the None entry, e.g. position 2 selects combo item 3.
			if (sAction.getPlayer() > 0)
				playerOutText.select(1 + selectedTeam.getPlayerIndex(sAction.getPlayer()));
			else
				playerOutText.select(0);
			if (sAction.getPlayerIn() > 0)
				playerInText.select(1 + selectedTeam.getPlayerIndex(sAction.getPlayerIn()));
			else
				playerInText.select(0);
		}
	}
	
	protected String validate() {
		String errorMessage = super.validate();

		if (errorMessage == null) {
			int playerOut = playerOutText.getSelectionIndex();
			int playerIn = playerInText.getSelectionIndex();
			// Both None is rejected. Equal indices past None mean the same player going out and
			// coming in.
			if (playerOut == 0 && playerIn == 0) {
				errorMessage = resources.getString("Action.InvalidPlayer");
			} else if (playerIn == playerOut) {
				errorMessage = resources.getString("Action.InvalidPlayerOut");
			}
		}

		return errorMessage;
	}

	protected void save() {
		super.save();

		TTeam selectedTeam = null;

		// Team value 1 picks team 1 and any other value picks team 2.
		if (action.getTeam() == 1)
			selectedTeam = game.getTeam1();
		else
			selectedTeam = game.getTeam2();


		// Subtracting one undoes the None offset. None (0) or no selection (-1) gives a negative
		// index and stores shirt number 0.
		final int playerOutIndex = playerOutText.getSelectionIndex() - 1;
		if (playerOutIndex >= 0 && playerOutIndex < selectedTeam.getPlayers().size()) {
			final TPlayer p = selectedTeam.getPlayers().get(playerOutIndex);
			sAction.setPlayer(p.getShirtNumber());
		} else {
			sAction.setPlayer(0);
		}

		final int playerInIndex = playerInText.getSelectionIndex() - 1;
		if (playerInIndex >= 0 && playerInIndex < selectedTeam.getPlayers().size()) {
			final TPlayer p = selectedTeam.getPlayers().get(playerInIndex);
			sAction.setPlayerIn(p.getShirtNumber());
		} else {
			sAction.setPlayerIn(0);
		}

	}
}
