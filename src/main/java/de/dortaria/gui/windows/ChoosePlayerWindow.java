/*
 * Dialog that returns the player stored as data on whichever player button is clicked; the buttons
 * come from the team and canOpponent flag passed to the UI base class.
 */
package de.dortaria.gui.windows;

import de.dortaria.beans.TPlayer;
import de.dortaria.beans.TTeam;
import de.dortaria.gui.uidefinitions.ChoosePlayerWindowUI;

import java.util.ResourceBundle;

import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Shell;

public class ChoosePlayerWindow extends ChoosePlayerWindowUI {

	private TPlayer player;

	public ChoosePlayerWindow(Shell parent, ResourceBundle resources, TTeam team, boolean canOpponent) {
		super(parent, resources, team, canOpponent);
	}

	public void loadData() throws Exception {

	}

	/**
	 * One click both chooses the player and closes the dialog with success.
	 */
	protected void onPlayerSelected(Button b) {
		player = (TPlayer)b.getData();
		dialogResult = true;
		shell.dispose();
	}

	public TPlayer getPlayer() {
		return player;
	}

	public void setPlayer(TPlayer player) {
		this.player = player;
	}


}
