package de.dortaria.gui.windows;

import de.dortaria.beans.TTeam;
import de.dortaria.gui.LongRunningTask;
import de.dortaria.gui.LongTaskRunner;
import de.dortaria.gui.uidefinitions.TeamsForNewGameWindowUI;
import de.dortaria.netcasting.FEException;
import de.dortaria.netcasting.OnlineManager;

import java.util.List;
import java.util.ResourceBundle;
import java.util.Vector;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Shell;

/**
 * Window displayed before creating a new game, which shows a combo box for
 * selecting the main team and a text field for the other team.
 */
public class TeamsForNewGameWindow extends TeamsForNewGameWindowUI {
		
	/** Online manager */
	private OnlineManager onlineManager;

	/** First team selected */
	private TTeam team1;
	
	/** Second team selected */
	private TTeam team2;
	
	/** Teams available */
	private List<TTeam> availableTeams;

	/**
	 * Creates a new teams selection window.
	 * @param parent the parent window
	 * @param bundle the localized data
	 * @param onlineManager the online manager to use
	 */
	public TeamsForNewGameWindow(Shell parent, ResourceBundle bundle, OnlineManager onlineManager) {
		super(parent, bundle);
		this.onlineManager = onlineManager;
		availableTeams = new Vector<TTeam>();
	}

	/**
	 * @see de.dortaria.gui.uidefinitions.TeamsForNewGameWindowUI#loadData()
	 */
	@Override
	public void loadData() throws Exception {
		LongTaskRunner task = new LongTaskRunner() {
			/* Get teams using a long running task */
			@Override
			public void run() {
				try {
					// On failure the task is marked cancelled and the list may stay empty, which
					// leaves the combo empty.
					availableTeams.addAll(onlineManager.getHomeTeams());
				} catch (FEException ex) {
					this.taskCancelled = true;
					messageBox(resources.getString("Error.NewGame")
							+ ex.getMessage(), SWT.ICON_ERROR);
				}
			}
		};
		new LongRunningTask("LoadTeams", task, task, shell,
				resources.getString("Edit.GettingTeams")).startAndWait();
		// The combo is filled in list order, so a selection index maps directly into
		// availableTeams.
		for (TTeam team : availableTeams) {
			this.team1Combo.add(team.getName());
		}
	}

	/**
	 * @see de.dortaria.gui.uidefinitions.TeamsForNewGameWindowUI#onOK()
	 */
	@Override
	protected void onOK() {
		int idx = team1Combo.getSelectionIndex();
		// Both a selected team and a non-empty second name are required. Either one missing gives
		// the same message.
		if (idx < 0 || team2Text.getText().length() == 0) {
			messageBox(resources.getString("Edit.ReqTeamName"), SWT.ICON_ERROR);
		} else {
			team1 = availableTeams.get(idx);
			// The second team is a new object carrying only the typed name.
			team2 = new TTeam();
			team2.setName(team2Text.getText());
			if (awayCheck.getSelection()) {
				/* Swap teams when the selected team plays away */
				TTeam temp = team1;
				team1 = team2;
				team2 = temp;
			}
			dialogResult = true;
			shell.dispose();
		}
	}
	
	/**
	 * Gets the first team entered by user.
	 * @return the first team entered by user.
	 */
	public TTeam getTeam1() {
		return this.team1;
	}
	
	/**
	 * Gets the second team entered by user.
	 * @return the second team entered by user.
	 */
	public TTeam getTeam2() {
		return this.team2;
	}
}
