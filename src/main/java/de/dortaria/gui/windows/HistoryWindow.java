package de.dortaria.gui.windows;

import de.dortaria.actions.TAction;
import de.dortaria.actions.TActionFactory;
import de.dortaria.actions.TDeleteAction;
import de.dortaria.actions.TEditAction;
import de.dortaria.actions.TSubstitutionAction;
import de.dortaria.beans.TGame;
import de.dortaria.beans.TLineup;
import de.dortaria.beans.TPlayer;
import de.dortaria.beans.TTeam;
import de.dortaria.gui.ErrorHandlerUI;
import de.dortaria.gui.LongRunningTask;
import de.dortaria.gui.LongTaskRunner;
import de.dortaria.gui.actiondialogs.ActionDialog;
import de.dortaria.gui.actiondialogs.ActionDialogFactory;
import de.dortaria.gui.components.FilterElement;
import de.dortaria.gui.uidefinitions.HistoryWindowUI;
import de.dortaria.netcasting.DBManager;
import de.dortaria.netcasting.OnlineManager;
import de.dortaria.netcasting.Utils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.ResourceBundle;
import java.util.UUID;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.TableItem;

/**
 * Edits a game's action history on clones and collects changes in the deleted, edited and added
 * lists, which are written back only on save. Table row i maps to actions index size-1-i, so the
 * table shows the list in reverse.
 */
public class HistoryWindow extends HistoryWindowUI {

    private TGame              game;
    private DBManager          dbManager;
    private OnlineManager      onlineManager;

    private ArrayList<TAction> actions;
    private ArrayList<TAction> deletedList;
    private ArrayList<TAction> editedList;
    private ArrayList<TAction> addedList;

    private boolean            isFiltered;
    /** Set by onSave when the user answers No to applying the changes. */
    private boolean            changesDeclined;

    public HistoryWindow(Shell parent, ResourceBundle res, TGame game, DBManager dbManager,
            OnlineManager onlineManager) {
        super(parent, res);
        this.game = game;
        this.dbManager = dbManager;
        this.onlineManager = onlineManager;
        actions = new ArrayList<TAction>();
        deletedList = new ArrayList<TAction>();
        editedList = new ArrayList<TAction>();
        addedList = new ArrayList<TAction>();
        isFiltered = false;
        loadInitialData();
    }

    /**
     * Cloning keeps edits off the game's own actions until save. A follow-up whose parent id is
     * not in the list gets a null parent.
     */
    private void loadInitialData() {
        // clone the main list
        for (TAction action : game.getActions()) {
            actions.add((TAction) action.clone());
        }
        // link the following actions to their parent actions
        for (TAction action : actions) {
            if (action.getFollowUpId() != null) {
                action.setParentAction(findAction(action.getFollowUpId()));
            }
        }
    }

    /**
     * Linear scan; returns null when no action has this id. The caller checks for a null id first.
     */
    private TAction findAction(UUID uuid) {
        for (TAction action : actions) {
            if (uuid.equals(action.getId())) {
                return action;
            }
        }
        return null;
    }

    @Override
    public void loadData() throws Exception {
        filterElement.loadData(game);
        filterElement.setFilterListener(new FilterElement.FilterListener() {
            public void onFilter() {
                doFilter();
            }
        });
        doFilter();
    }

    @Override
    protected void doFilter() {
        historyBox.clear();
        List<TAction> temp = filterElement.filter(game, actions);
        // Any hidden action marks the view as filtered, which disables add and move: their
        // row-to-list index mapping only holds for the full list.
        isFiltered = actions.size() != temp.size();
        for (TAction action : temp) {
            historyBox.addAction(action, game);
        }
        onSelectionChanged();
    }

    /**
     * The parameter shadows the field, so the removal below must go through this.actions.
     */
    @Override
    protected void onDeleteActions(List<TAction> actions) {
        // check what to be deleted
        List<TAction> deleteActions = new ArrayList<TAction>();
        boolean missingFollowUps = false;
        for (TAction action : actions) {
            deleteActions.add(action);
            // check if every follow up action of 'action' is inside 'actions'
            missingFollowUps |= missingFollowUps != true && actions.containsAll(action.getChildActions()) == false;
            // deleting quarter actions is forbidden, except from bottom up
            if (action.getActionType() == TActionFactory.TActionType.Quarter && this.actions.get(this.actions.size() - 1) != action) {
                messageBox(resources.getString("History.DeleteQuarter"), SWT.ICON_ERROR);
                return;
            }
        }
        // if some actions would have followup actions that are not deleted, ask the user
        if (missingFollowUps) {
            if (messageBox(resources.getString("History.DeleteFollowups"), SWT.ICON_QUESTION | SWT.YES | SWT.NO) != SWT.YES) {
                return;
            }
            // include follow up actions if the user accepted
            for (TAction action : actions) {
                for (TAction followUp : action.getChildActions()) {
                    if (deleteActions.contains(followUp) == false) {
                        deleteActions.add(followUp);
                    }
                }
            }
        }

        // now remove all deletable actions from memory and create delete actions for upload
        for (TAction action : deleteActions) {
            this.actions.remove(action);
            if (action.getParentAction() != null) {
                action.getParentAction().getChildActions().remove(action);
            }
            // Each removed action yields a delete action carrying its id, sent on save.
            TDeleteAction deleteAction = (TDeleteAction) TActionFactory.createAction(TActionFactory.TActionType.Delete, game);
            deleteAction.setTargetId(action.getId());
            deletedList.add(deleteAction);
            historyBox.removeAction(action);
        }
    }

    @Override
    protected void onEditAction(TAction action) {
        ActionDialog dialog = ActionDialogFactory.createActionDialog(this, game, action);
        if (dialog != null) {
            // Read before the dialog opens, because the dialog edits the action in place.
            Date oldTime = action.getGameTime();
            if (dialog.open()) {
                // add the changed action at the end the edited list if it was not already there
                if (editedList.contains(action) == false) {
                    editedList.add(action);
                }
                // if time changed also change the followups of the action
                if (action.getGameTime().equals(oldTime) == false) {
                    // Follow-ups always take the parent's new time.
                    for (TAction followup : action.getChildActions()) {
                        followup.setGameTime(action.getGameTime());
                        // add the action at the end of the to upload list if it is not already there
                        if (editedList.contains(followup) == false) {
                            editedList.add(followup);
                        }
                        historyBox.updateAction(followup, game);
                    }
                }
                // call update again for the first action (for possible changes that don't affect the time)
                historyBox.updateAction(action, game);
            }
        }
    }

    /**
     * Widens the selection to each selected action's parent, the parent's children and its own
     * children, one level deep. Then it enables add and move only for a contiguous, unfiltered
     * selection.
     */
    @Override
    protected void onSelectionChanged() {
        // a list of all selected actions
        List<TAction> selectedActions = new ArrayList<TAction>();
        // a list of actions that should also be in the list as well as the parent and the child actions of the selection
        List<TAction> expandedActions = new ArrayList<TAction>();
        // first fill selectedActions
        for (TableItem item : historyBox.getTable().getSelection()) {
            selectedActions.add((TAction) item.getData());
        }
        // fill the expandedActions list
        for (TAction action : selectedActions) {
            if (action.getParentAction() != null) {
                if (selectedActions.contains(action.getParentAction()) == false) {
                    expandedActions.add(action.getParentAction());
                }
                for (TAction child : action.getParentAction().getChildActions()) {
                    if (selectedActions.contains(child) == false) {
                        expandedActions.add(child);
                    }
                }
            }
            for (TAction child : action.getChildActions()) {
                if (selectedActions.contains(child) == false) {
                    expandedActions.add(child);
                }
            }
        }
        // select the additional actions
        for (int k = 0; k < historyBox.getSize(); k++) {
            if (expandedActions.contains(historyBox.getAction(k))) {
                historyBox.getTable().select(k);
            }
        }

        // enable or disable action buttons
        boolean enabled = true;
        if (isFiltered) {
            enabled = false;
        } else {
            // check if all selected actions are contiguous
            int[] indices = historyBox.getTable().getSelectionIndices();
            // Example: rows 3,4,5 enable the buttons, rows 3,5 do not. A single row counts as
            // contiguous.
            if (indices.length == 0) {
                enabled = false;
            } else {
                Arrays.sort(indices);
                for (int k = 1; k < indices.length; k++) {
                    if (Math.abs(indices[k] - indices[k - 1]) > 1) {
                        enabled = false;
                    }
                }
            }
        }
        addButton.setEnabled(enabled);
        upButton.setEnabled(enabled);
        downButton.setEnabled(enabled);
    }

    /**
     * The window closes when onSave succeeds or the user declines to apply the changes. A declined
     * substitution warning or a failed save keeps the window open with its changes.
     */
    @Override
    protected void onClose() {
        changesDeclined = false;
        if (onSave() || changesDeclined) {
            shell.dispose();
        }
    }

    /**
     * The warning spans from secs to the action's game time, both shown in the action's quarter.
     */
    private String formatWarningLine(int secs, TAction action, TTeam team, int count) {
        String start = Utils.formatTime(Utils.secsToDate(secs), action.getQuarter());
        String end = Utils.formatTime(action.getGameTime(), action.getQuarter());
        return String.format(resources.getString("History.SubsWarningMask"), team.getName(), start, end,
                action.getQuarter(), count);
    }

    /**
     * Replays substitutions in list order to track each team's lineup. It warns for every stretch
     * of game time in which a team had other than five players. Returns true when there is nothing
     * to warn about or the user chooses Yes.
     */
    private boolean validateSubstitutions() {
        // check for multiple consecutive substitutions
        StringBuffer warnings = new StringBuffer();
        // Index is team-1, so getTeam() must be 1 or 2. Lineups start empty and are never reset at
        // a quarter.
        TLineup[] lineups = new TLineup[] {new TLineup(), new TLineup() };
        int[] lastTimes = new int[] {0, 0};
        int[] lastCounts = new int[] {0, 0};
        for (TAction action : actions) {
            if (action.getActionType() == TActionFactory.TActionType.Substitution) {
                int team = action.getTeam();
                int time = Utils.dateToSecs(action.getGameTime());
                TSubstitutionAction subs = (TSubstitutionAction) action;
                // modify the line ups:
                TPlayer incomingPlayer = game.findPlayer(team, subs.getPlayerIn());
                TPlayer outgoingPlayer = game.findPlayer(team, subs.getPlayer());
                if (outgoingPlayer != null) {
                    // The getPlayer player leaves the lineup and the getPlayerIn player joins. A
                    // player not found is skipped.
                    lineups[team - 1].remove(outgoingPlayer);
                }
                if (incomingPlayer != null) {
                    lineups[team - 1].add(incomingPlayer);
                }
                // check if there is a change in time and the team did not have 5 players before
                if (time != lastTimes[team - 1] && lastCounts[team - 1] != 5
                // and the number of players changed
                        && lastCounts[team - 1] != lineups[team - 1].count()) {
                    warnings.append(formatWarningLine(lastTimes[team - 1], subs,
                            team == 1 ? game.getTeam1() : game.getTeam2(), lastCounts[team - 1]));
                }
                // remember the last substitution time
                if (lastCounts[team - 1] == 5) {
                    lastTimes[team - 1] = time;
                }
                lastCounts[team - 1] = lineups[team - 1].count();
            } else if (action.getActionType() == TActionFactory.TActionType.Quarter) {
                int time = Utils.dateToSecs(action.getGameTime());
                // check if there was substitutions before this quarter start
                if (time != lastTimes[0] && lineups[0].count() != 5) {
                    warnings.append(formatWarningLine(lastTimes[0], action, game.getTeam1(), lineups[0].count()));
                }
                if (time != lastTimes[1] && lineups[1].count() != 5) {
                    warnings.append(formatWarningLine(lastTimes[1], action, game.getTeam2(), lineups[1].count()));
                }
                // start counting again
                lastTimes[0] = time;
                lastTimes[1] = time;
            }
        }
        // now check that the last substitution before the current time is valid
        // first the time
        int time = Utils.dateToSecs(game.getCurrentTime());
        // create a pseudo clock action to display
        TAction clockAction = TActionFactory.createAction(TActionFactory.TActionType.Clock, game);
        if (time != lastTimes[0] && lineups[0].count() != 5) {
            // warn team1 of no 5 players on court
            warnings.append(formatWarningLine(lastTimes[0], clockAction, game.getTeam1(), lineups[0].count()));
        }
        if (time != lastTimes[1] && lineups[1].count() != 5) {
            // warn team2
            warnings.append(formatWarningLine(lastTimes[1], clockAction, game.getTeam2(), lineups[1].count()));
        }
        if (warnings.length() > 0) {
            return messageBox(resources.getString("History.SubsWarning1")
            // ignore and continue
                    + warnings.toString() + resources.getString("History.SubsWarning2"), SWT.ICON_WARNING | SWT.YES
                    | SWT.NO) == SWT.YES;
        }
        return true;
    }

    @Override
    protected boolean onSave() {
        boolean saved = true;
        if (deletedList.isEmpty() == false || editedList.isEmpty() == false || addedList.isEmpty() == false) {
            // there were changes in the history window
            // make sure the user wants to apply them
            String question = resources.getString("History.ChangesMade");
            if (deletedList.size() == 1) {
                question += resources.getString("History.OneDeleted");
            }
            if (deletedList.size() > 1) {
                question += "    " + deletedList.size() + resources.getString("History.ManyDeleted");
            }
            if (editedList.size() == 1) {
                question += resources.getString("History.OneChanged");
            }
            if (editedList.size() > 1) {
                question += "    " + editedList.size() + resources.getString("History.ManyChanged");
            }
            if (addedList.size() == 1) {
                question += resources.getString("History.OneAdded");
            }
            if (addedList.size() > 1) {
                question += "    " + addedList.size() + resources.getString("History.ManyAdded");
            }
            question += resources.getString("History.ApplyChanges");
            if (messageBox(question, SWT.ICON_QUESTION | SWT.YES | SWT.NO) == SWT.YES) {
                // check for multiple consecutive substitutions
                if (validateSubstitutions() == false) {
                    return false;
                }
                // Set before the save runs, so it stays true even if saving then fails.
                dialogResult = true;
                SaveTaskRunner runner = new SaveTaskRunner(game);
                new LongRunningTask("SaveHistory", runner, runner, shell,
                        resources.getString("History.SavingChanges")).startAndWait();
                saved = runner.isTaskCancelled() == false;
            } else {
                saved = false;
                changesDeclined = true;
            }
        }
        return saved;
    }

    @Override
    protected void onReload() {
        if (deletedList.isEmpty() == false || editedList.isEmpty() == false || addedList.isEmpty() == false) {
            if (messageBox(resources.getString("History.Discard"), SWT.ICON_QUESTION | SWT.YES | SWT.NO) != SWT.YES) {
                return;
            }
        }
        // Re-cloning from the game drops every change not yet saved.
        actions = new ArrayList<TAction>();
        deletedList.clear();
        editedList.clear();
        addedList.clear();
        loadInitialData();
        doFilter();
    }

    @Override
    protected void onAdd() {
        // Needs a selection. The new action goes above the first selected row, takes that row's
        // quarter and time, and is given its position plus one.
        int[] indices = historyBox.getTable().getSelectionIndices();
        if (indices.length == 0) {
            return;
        }
        Arrays.sort(indices);
        // add the new action above the first selected action
        int index = indices[0];
        TAction selectedAction = historyBox.getAction(index);
        AddActionWindow window = new AddActionWindow(getShell(), getResources(), game);
        if (window.open()) {
            TAction action = window.getNewAction();
            // place the action in the same quarter as the previously selected action
            action.setQuarter(selectedAction.getQuarter() > 0 ? selectedAction.getQuarter() : 1);
            // ... and use the same time as well
            action.setGameTime(selectedAction.getGameTime());
            // set adequate position
            action.setPosition(selectedAction.getPosition() + 1);
            ActionDialog dialog = ActionDialogFactory.createActionDialog(this, game, action);
            if (dialog != null) {
                if (dialog.open()) {
                    // add the action at the end the to upload list
                    addedList.add(action);
                    // add it to our list of all actions
                    actions.add(actions.size() - index, action);
                    // and to the history box
                    historyBox.addAction(action, game, index);
                    // now fix the positions of the other actions
                    for (int k = actions.size() - index; k < actions.size(); k++) {
                        if (actions.get(k).getPosition() - actions.get(k - 1).getPosition() > 0) {
                            // positions will be not changed.
                            break;
                        }
                        // otherwise increase the position of the current action and continue
                        actions.get(k).setPosition(actions.get(k).getPosition() + 1);
                        if (editedList.contains(actions.get(k)) == false) {
                            // add to the list of actions to submit
                            editedList.add(actions.get(k));
                        }
                    }
                }
            }
        }
    }

    /**
     * Relies on a contiguous selection, which the button state ensures. The block shifts one row
     * toward offset, the row beyond it (toChange) wraps to the trailing end, and positions rotate
     * the same way. This keeps the block contiguous only for an offset of 1 or -1.
     */
    @Override
    protected void onMove(int offset) {
        int[] indices = historyBox.getTable().getSelectionIndices();
        int count = indices.length;
        if (count == 0) {
            return;
        }
        Arrays.sort(indices);
        // flip the array if we are moving down
        if (offset < 0) {
            indices = Utils.reverseArray(indices);
        }
        int targetIndex = indices[count - 1] + offset;
        // check out of bounds
        if (targetIndex < 0 || targetIndex >= historyBox.getSize()) {
            return;
        }
        TAction toChange = historyBox.getAction(targetIndex);
        TAction first = historyBox.getAction(indices[count - 1]);
        // check that the first action is not a quarter start
        boolean invalidMove = toChange.getActionType() == TActionFactory.TActionType.Quarter;
        for (int k = count - 1; k >= 0; k--) {
            if (historyBox.getAction(indices[k]).getActionType() == TActionFactory.TActionType.Quarter) {
                invalidMove = true;
            }
        }

        if (invalidMove) {
            messageBox(resources.getString("History.MoveQuarter"), SWT.ICON_ERROR);
            return;
        }
        // move actions in the history box
        for (int k = count - 1; k > 0; k--) {
            TAction a = historyBox.getAction(indices[k - 1]);
            historyBox.setAction(indices[k], a, game);
        }
        historyBox.setAction(indices[0], toChange, game);
        historyBox.setAction(targetIndex, first, game);

        // move actions in actions list
        int lastIndex = actions.size() - 1;
        int targetPos = toChange.getPosition();
        int first2 = actions.get(lastIndex - indices[0]).getPosition();
        for (int k = 0; k < count - 1; k++) {
            actions.get(lastIndex - indices[k]).setPosition(actions.get(lastIndex - indices[k + 1]).getPosition());
        }
        actions.get(lastIndex - indices[count - 1]).setPosition(targetPos);
        toChange.setPosition(first2);

        for (int k = count - 1; k >= 0; k--) {
            if (editedList.contains(actions.get(lastIndex - indices[k])) == false) {
                editedList.add(actions.get(lastIndex - indices[k]));
            }
        }
        if (editedList.contains(toChange) == false) {
            editedList.add(toChange);
        }
        // The list entries move only after all positions have been read.
        for (int k = count - 1; k > 0; k--) {
            actions.set(lastIndex - indices[k], actions.get(lastIndex - indices[k - 1]));
        }
        actions.set(lastIndex - indices[0], toChange);
        actions.set(lastIndex - indices[count - 1] - offset, first);
        // The trailing row drops out and the target row joins. Example: rows 3,4 with offset -1
        // become rows 2,3.
        indices[0] = targetIndex;
        historyBox.getTable().setSelection(indices);
    }

    class SaveTaskRunner extends LongTaskRunner {

        public SaveTaskRunner(TGame game) {
            super(game);
        }

        @Override
        public void run() {
            try {
                // set all actions in game object
                game.setActions(actions);
                // now upload all added actions to the db
                dbManager.saveMultipleActions(game, addedList);
                // build edit actions to link the changed actions to their new values
                List<TAction> editList = new ArrayList<TAction>();
                for (TAction actionToChange : editedList) {
                    // Edit actions are rebuilt on every save from the current edited list.
                    TEditAction edit = (TEditAction) TActionFactory.createAction(TActionFactory.TActionType.Edit, game);
                    edit.setTargetAction(actionToChange);
                    editList.add(edit);
                }
                dbManager.saveMultipleEdits(game, editList);
                dbManager.saveMultipleDeletes(game, deletedList);
                if (taskCancelled == false) {
                    if (game.getStatus() != TGame.TGameStatus.Local && onlineManager != null) {
                        try {
                            List<TAction> uploadList = new ArrayList<TAction>();
                            uploadList.addAll(addedList);
                            uploadList.addAll(editList);
                            uploadList.addAll(deletedList);
                            onlineManager.sendMultipleActions(game.getGameNumber(), uploadList);
                        } catch (Exception e) {
                            // A cancelled upload returns before the lists are cleared.
                            if (taskCancelled) {
                                // ignore errors if cancelled
                                return;
                            }
                            messageBox(resources.getString("Error.UploadChanges") + e.getMessage(),
                                    SWT.ICON_ERROR);
                        }
                    }
                }
                // all finished. Clear the lists.
                editedList.clear();
                deletedList.clear();
                addedList.clear();
            } catch (final Exception e) {
                taskCancelled = true;
                // The error dialog runs on the UI thread through syncExec, because SWT widgets may
                // only be used there.
                display.syncExec(new Runnable() {
                    public void run() {
                        new ErrorHandlerUI(shell, e, resources.getString("Error.SaveChanges")).process();
                    }
                });
            }
        }
    }
}
