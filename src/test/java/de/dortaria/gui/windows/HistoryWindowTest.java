/*
 * Imports the test game into the database under one number, opens a HistoryWindow subclass on it
 * and drives it from the overridden loadData. That method runs the real one, then queues the
 * scripted steps with later, ending in onClose; dialogs are answered by steps queued just before
 * the call that opens them. The results are captured in final arrays, since the anonymous subclass
 * cannot assign locals, and checked once open returns, together with the game reloaded from the
 * database.
 */
package de.dortaria.gui.windows;

import de.dortaria.actions.TAction;
import de.dortaria.actions.TActionFactory.TActionType;
import de.dortaria.beans.TGame;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Table;

/**
 * Job 7: the recorded history filtered, edited, deleted, added to and reordered, then saved; the
 * statistics follow.
 */
public class HistoryWindowTest extends SwtCase {

	/**
	 * The test game, stored as HW1. Both tests use that number: the file's action ids are saved
	 * as they are, and a second copy would share them.
	 */
	private TGame importGame() throws Exception {
		drop("HW1");
		// The parsed game is saved and then reloaded, so the tests work on what the database holds
		// rather than on the objects read from the file.
		TGame imported = start.xmlManager.importGame("testgame.log");
		imported.setGameNumber("HW1");
		start.dbManager.saveGame(imported);
		// The game and its actions are saved by separate calls; loadGame below then returns both
		// together.
		start.dbManager.saveMultipleActions(imported, imported.getActions());
		return start.dbManager.loadGame("HW1");
	}

	public void testEditHistory() throws Exception {
		final TGame game = importGame();
		final List<TAction> a = game.getActions();
		// Baselines taken before any edit: the stored game must end with points - 2, for the
		// deleted made shot, and blocks + 1, for the added block by team 2 #4.
		final int points = game.getTeam1().getTotalStatistics().get("PTS");
		final int blocks = game.getStats(2, 4).get("BS");
		// rows holds the row counts after the Team1 filter, after the refused delete and after the
		// shot delete.
		final int[] rows = new int[3];
		final Date[] times = new Date[2];
		final Object[] moved = new Object[2];
		new HistoryWindow(start.getShell(), start.getResources(), game, start.dbManager, start.onlineManager) {
			TAction at(int i) {
				// Index i counts up from the bottom row of the table (row size - 1 - i), so at(0)
				// is the last row; select uses the same mapping.
				return historyBox.getAction(historyBox.getSize() - 1 - i);
			}

			void select(int i) {
				historyBox.getTable().setSelection(historyBox.getSize() - 1 - i);
			}

			@Override
			public void loadData() throws Exception {
				super.loadData();
				// Queued rather than run at once, so the steps start after loadData has returned
				// and the window is built.
				later(() -> {
					click(shell, text("History.Team1"));
					// The Team1 filter shows fewer rows than the game has actions; Team0 brings
					// back all of them, which rows[1] checks.
					rows[0] = historyBox.getSize();
					click(shell, text("History.Team0"));
					// A quarter action in the middle may not be deleted
					onDeleteActions(Arrays.asList(at(0)));
					rows[1] = historyBox.getSize();
					// The made shot goes with its assist
					onDeleteActions(Arrays.asList(at(11)));
					rows[2] = historyBox.getSize();
					// The steal, opened and confirmed unchanged
					times[0] = at(18).getGameTime();
					// Queued before onEditAction opens the edit dialog, so the OK press answers
					// that dialog; the action's game time must be the same afterwards.
					later(() -> click(top(), text("OKButton")));
					onEditAction(at(18));
					times[1] = at(18).getGameTime();
					// A block of team 2 #4 added after the turnover
					select(17);
					// Answers the add dialog: picks the Block radio button, queues the answer for
					// the dialog that the first OK opens, then presses that OK.
					later(() -> {
						for (Button b : find(top(), Button.class)) {
							if ((b.getStyle() & SWT.RADIO) != 0 && b.getData() == TActionType.Block) {
								click(b);
							}
						}
						later(() -> {
							List<Combo> combos = find(top(), Combo.class);
							combos.get(0).select(1);
							// Combo.select does not notify listeners, so click sends the event
							// after the selection is made.
							click(combos.get(0));
							combos.get(1).select(1);
							click(top(), text("OKButton"));
						});
						click(top(), text("OKButton"));
					});
					onAdd();
					// The team time-out moves before the shot and back: its row shows no player
					select(24);
					// A move by +1 puts the selected action one step earlier in this counting, so
					// the time-out at 24 lands at 23; onMove(-1) then puts it back.
					onMove(1);
					moved[0] = at(23).getActionType();
					moved[1] = historyBox.getTable().getItem(historyBox.getSize() - 1 - 23).getText(4);
					onMove(-1);
					// The shot of team 2 #10 in the last quarter moves after the rebound
					select(33);
					// -1 moves the shot one place later, behind the rebound: the stored list then
					// has the rebound at 33 and the shot at 34.
					onMove(-1);
					onClose();
				});
			}
		}.open();
		assertTrue(rows[0] < a.size());
		assertEquals(a.size(), rows[1]);
		assertEquals(a.size() - 2, rows[2]);
		assertEquals(times[0], times[1]);
		assertEquals(TActionType.Timeout, moved[0]);
		assertEquals("", moved[1]);

		TGame stored = start.dbManager.loadGame("HW1");
		List<TAction> s = stored.getActions();
		// One fewer action: minus the shot and its assist, plus the added block, which lands at
		// index 18, right after the turnover selected at 17.
		assertEquals(a.size() - 1, s.size());
		assertEquals(points - 2, stored.getTeam1().getTotalStatistics().get("PTS").intValue());
		assertEquals(TActionType.Block, s.get(18).getActionType());
		assertEquals(2, s.get(18).getTeam());
		assertEquals(blocks + 1, stored.getStats(2, 4).get("BS").intValue());
		assertEquals(TActionType.Rebound, s.get(33).getActionType());
		assertEquals(TActionType.Shot, s.get(34).getActionType());
	}

	/** One press of Delete (key down, key up) removes the selected rows and nothing else. */
	public void testDeleteKey() throws Exception {
		final TGame game = importGame();
		// Rows without follow-ups, so that the window adds none to the selection
		final List<TAction> single = new ArrayList<TAction>();
		// Quarter actions, follow-ups and actions that have follow-ups are skipped, so each Delete
		// removes exactly the rows it selects.
		for (TAction action : game.getActions()) {
			if (action.getActionType() != TActionType.Quarter && action.getParentAction() == null
					&& action.getChildActions().isEmpty()) {
				single.add(action);
			}
		}
		// Needs at least seven such stand-alone actions in the file.
		final List<TAction> gone = Arrays.asList(single.get(1), single.get(3), single.get(6));
		final int size = game.getActions().size();
		final List<Integer> rows = new ArrayList<Integer>();
		new HistoryWindow(start.getShell(), start.getResources(), game, start.dbManager, start.onlineManager) {
			void delete(List<TAction> selected) {
				Table table = historyBox.getTable();
				List<Integer> indices = new ArrayList<Integer>();
				// Rows are found by searching the table for the actions, not from their positions
				// in the game list.
				for (int i = 0; i < historyBox.getSize(); i++) {
					if (selected.contains(historyBox.getAction(i))) {
						indices.add(i);
					}
				}
				// Selected as a click would: the first of them also gets the focus
				table.setSelection(indices.stream().mapToInt(Integer::intValue).toArray());
				pressDelete(table);
				// The count after each press: one row gone after the first, three after the
				// second, which the size - 1, size - 3 check expects.
				rows.add(historyBox.getSize());
			}

			@Override
			public void loadData() throws Exception {
				super.loadData();
				later(() -> {
					delete(gone.subList(0, 1));
					delete(gone.subList(1, 3));
					onClose();
				});
			}
		}.open();
		assertEquals(Arrays.asList(size - 1, size - 3), rows);
		List<TAction> stored = start.dbManager.loadGame("HW1").getActions();
		assertEquals(size - 3, stored.size());
		for (TAction action : stored) {
			for (TAction deleted : gone) {
				// Compared by id, since the reloaded actions are new objects.
				assertFalse(action.getId().equals(deleted.getId()));
			}
		}
	}

	/**
	 * Closing with changes: a declined substitution warning keeps the window and its changes, and
	 * No to applying them closes it without saving.
	 */
	public void testClose() throws Exception {
		final TGame game = importGame();
		final int size = game.getActions().size();
		final List<Boolean> open = new ArrayList<Boolean>();
		new HistoryWindow(start.getShell(), start.getResources(), game, start.dbManager, start.onlineManager) {
			int apply = SWT.YES;

			@Override
			public int messageBox(String message, int type) {
				// Only the substitution warning gets No; every other question gets apply. The
				// first onClose is therefore stopped by the warning, and the second, with apply
				// set to No, closes without applying.
				return message.startsWith(text("History.SubsWarning1")) ? SWT.NO : apply;
			}

			@Override
			public void loadData() throws Exception {
				super.loadData();
				later(() -> {
					// The first substitution of the game brings a starter in: without it a team has four
					int i = historyBox.getSize() - 1;
					// Starts at the bottom row and walks upward; at(0) in testEditHistory shows
					// the bottom row is the start of the game, so this finds the game's first
					// substitution.
					while (historyBox.getAction(i).getActionType() != TActionType.Substitution) {
						i--;
					}
					onDeleteActions(Arrays.asList(historyBox.getAction(i)));
					onClose();
					open.add(!shell.isDisposed());
					apply = SWT.NO;
					onClose();
					open.add(!shell.isDisposed());
					// Ends the window in any case, so open returns even if the second close left
					// the shell open.
					shell.dispose();
				});
			}
		}.open();
		assertEquals(Arrays.asList(true, false), open);
		// The deletion was never saved, so the stored action count is unchanged.
		assertEquals(size, start.dbManager.loadGame("HW1").getActions().size());
	}
}
