/*
 * Extends the player dialog with foul type, foul kind, the opposing player who drew the foul, and
 * the number of free throws awarded. Changing the team refreshes the drawn-by list through
 * loadDrawn, just as the base class refreshes the player list. The type and kind combos map
 * positions to enum ordinals: loadData selects by ordinal and save indexes values(), so the order
 * of the added strings must follow the enum declaration order. The drawn-by combo starts with a
 * "none" entry, so a player's position in it is one more than their index in the team list.
 */
package de.dortaria.gui.actiondialogs;

import de.dortaria.actions.TAction;
import de.dortaria.actions.TFoulAction;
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
import org.eclipse.swt.widgets.Text;

/**
 * Dialog for data entry for the foul action. 
 *  
 */
public class FoulActionDialog extends PlayerActionDialog {

	//components
	protected Combo typeText;
	protected Combo kindText;
	protected Combo receivedText;
	protected Text shotsText;

	protected TFoulAction fAction;
	
	public FoulActionDialog(Shell parent, ResourceBundle resources, TGame game, TAction action) {
		super(parent, resources, game, action);

		fAction = (TFoulAction)action;
	}

	@Override
	public void initGUI() {
		
		super.initGUI();
		
		// Runs alongside the listener PlayerActionDialog already added, so one team change reloads
		// both the player list and the drawn-by list.
		teamText.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent evt) {
				loadDrawn();
			}
		});
		
		Label typeLabel = new Label(mainPanel, SWT.NONE);
		typeLabel.setText(resources.getString("Action.FoulType"));
		typeText = new Combo(mainPanel, SWT.DROP_DOWN | SWT.READ_ONLY);
		typeText.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));

		//populate with data
		typeText.add(resources.getString("Personal"));
		typeText.add(resources.getString("Technical"));
		typeText.add(resources.getString("Unsportsmanlike"));
		typeText.add(resources.getString("Disqualifying"));
		
		Label drawnLabel = new Label(mainPanel, SWT.NONE);
		drawnLabel.setText(resources.getString("Action.FoulDrawn"));
		receivedText = new Combo(mainPanel, SWT.DROP_DOWN | SWT.READ_ONLY);
		receivedText.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));

		Label kindLabel = new Label(mainPanel, SWT.NONE);
		kindLabel.setText(resources.getString("Action.FoulKind"));
		kindText = new Combo(mainPanel, SWT.DROP_DOWN | SWT.READ_ONLY);
		kindText.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));

		//populate with data
		kindText.add(resources.getString("NonShooting"));
		kindText.add(resources.getString("Shooting"));
		kindText.add(resources.getString("Offensive"));
		
		Label shotsLabel = new Label(mainPanel, SWT.NONE);
		shotsLabel.setText(resources.getString("Action.NumberOfFT"));
		shotsText = new Text(mainPanel, SWT.BORDER);
		shotsText.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		
	}

	@Override
	public void loadData() throws Exception {
		super.loadData();

		if (fAction.getType() != null) {
			typeText.select(fAction.getType().ordinal());
		}
		if (fAction.getKind() != null) {
			kindText.select(fAction.getKind().ordinal());
		}
		// Shown as text and parsed back in save; validate accepts only 0 to 3.
		shotsText.setText(String.valueOf(fAction.getShotsAwarded()));

		// Runs after super.loadData has selected the team, since loadDrawn picks its list from
		// that selection.
		loadDrawn();
	}

	@Override
	protected void save() {
		super.save();

		fAction.setType(TFoulAction.TFoulType.values()[typeText.getSelectionIndex()]);
		fAction.setKind(TFoulAction.TFoulKind.values()[kindText.getSelectionIndex()]);
		fAction.setShotsAwarded(Integer.parseInt(shotsText.getText()));

		// the foul is drawn by a player of the opposing team
		TTeam team = action.getTeam() == 1? game.getTeam2() : game.getTeam1();
		int playerIndex = receivedText.getSelectionIndex() - 1;
		if (playerIndex >= 0 && playerIndex < team.getPlayers().size()) {
			TPlayer player = team.getPlayers().get(playerIndex); 
			fAction.setPlayerReceived(player.getShirtNumber());
		} else {
			fAction.setPlayerReceived(0);
		}
	}

	private void loadDrawn() {
		receivedText.removeAll();

		TTeam team = null;
		// Reversed from loadPlayers: selecting team1 lists team2's players, and selecting team2
		// lists team1's.
		if (teamText.getSelectionIndex() == 0) {
			team = game.getTeam2();
		}
		if (teamText.getSelectionIndex() == 1) {
			team = game.getTeam1();
		}

		if (team != null) {
			receivedText.add(resources.getString("Action.None"));
			for(TPlayer player : team.getPlayers()) {
				receivedText.add(player.toString());
			}
			// A stored shirt number selects its player, offset by one for the "none" entry; 0
			// selects "none".
			if (fAction.getPlayerReceived()>0) {
				receivedText.select(1 + team.getPlayerIndex(fAction.getPlayerReceived()));
			} else {
				receivedText.select(0);
			}
		}
	}

	@Override
	protected String validate() {
		String msg = super.validate();

		if (msg == null) {
			if (typeText.getSelectionIndex() == -1) {
				msg = resources.getString("Action.InvalidFoulType");
			} else if (kindText.getSelectionIndex() == -1) {
				msg = resources.getString("Action.InvalidFoulKind");
			} else {
				try {
					int value = Integer.parseInt(shotsText.getText());
					// Free throws must be 0 to 3, a non-shooting foul must award none and a
					// shooting foul at least one; e.g. kind "Shooting" with 0 gives
					// InvalidShooting, and non-numeric text gives InvalidThrows.
					if (value < 0 || value > 3) {
						msg = resources.getString("Action.InvalidThrows");
					} else if (kindText.getSelectionIndex() == 0 && value > 0) {
						msg = resources.getString("Action.InvalidNonShooting");
					} else if (kindText.getSelectionIndex() == 1 && value == 0) {
						msg = resources.getString("Action.InvalidShooting");
					}
				} catch (Exception e) {
					msg = resources.getString("Action.InvalidThrows");
				}
			}

		}
		return msg;
	}
}
