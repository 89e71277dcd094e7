/*
 * Saves a fresh game, opens a MainWindow subclass on it and records a short game by calling its
 * handlers from the overridden loadData. Each dialog is answered by a step queued just before the
 * handler that opens it: choose, starters and the inline later blocks. The clock runs for 2.5
 * seconds on the display timer before the play-by-play, label texts are captured into arrays for
 * asserting after open returns, and the stored game is then checked and reopened in a second
 * window.
 */
package de.dortaria.gui.windows;

import de.dortaria.actions.TAction;
import de.dortaria.actions.TActionFactory.TActionType;
import de.dortaria.actions.TFoulAction.TFoulType;
import de.dortaria.actions.TQuarterAction.TQuarterType;
import de.dortaria.actions.TTurnoverAction.TTurnoverType;
import de.dortaria.beans.TGame;
import de.dortaria.beans.TPlayer;
import de.dortaria.beans.TStatistics;
import de.dortaria.netcasting.Utils;

import java.util.Arrays;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.Text;

/**
 * Job 6: a game recorded live in the main window, from the start to the end of the game, and
 * reopened as it was left.
 */
public class MainWindowTest extends SwtCase {

	/** Picks the player of that shirt number in the choose-player dialog that opens next. */
	private void choose(final int shirt) {
		later(() -> {
			for (Button b : find(top(), Button.class)) {
				// Matches by the TPlayer held as the button's data and stops at the first match;
				// fail runs inside the queued step when no button has that shirt.
				if (b.getData() instanceof TPlayer && ((TPlayer) b.getData()).getShirtNumber() == shirt) {
					click(b);
					return;
				}
			}
			fail("no player " + shirt);
		});
	}

	/** Starters #4 to #8 of both teams through the multiple substitution dialog. */
	private void starters() {
		later(() -> {
			List<org.eclipse.swt.widgets.List> lists = find(top(), org.eclipse.swt.widgets.List.class);
			List<Button> buttons = find(top(), Button.class);
			// select(0, 4) selects indices 0 to 4, five players per list; the buttons are taken by
			// position, so a change in the dialog's button order breaks this.
			lists.get(1).select(0, 4);
			click(buttons.get(2));
			lists.get(3).select(0, 4);
			click(buttons.get(4));
			click(top(), text("OKButton"));
		});
	}

	private int stat(TGame game, int team, int shirt, String key) {
		return game.getStats(team, shirt).get(key);
	}

	public void testRecordGame() throws Exception {
		saveGame("MW1", "Cup", "Home", "Away", 7);
		final TGame game = start.dbManager.loadGame("MW1");
		final String[] shown = new String[4];
		new MainWindow(start.getShell(), start.getResources(), start.dbManager, start.onlineManager,
				start.xmlManager, game) {
			TPlayer p(int team, int shirt) {
				return game.findPlayer(team, shirt);
			}

			/** A click on the court at a fraction of its width (x) and of its width again (y). */
			void court(double x, double y, int button) {
				Event e = new Event();
				// Both coordinates scale by the court width: on a 600-pixel-wide court, y = 0.05
				// is pixel 30.
				e.x = (int) (x * courtPanel.getSize().x);
				e.y = (int) (y * courtPanel.getSize().x);
				e.button = button;
				// Down and up are sent with the same event, as a full click.
				courtPanel.notifyListeners(SWT.MouseDown, e);
				courtPanel.notifyListeners(SWT.MouseUp, e);
			}

			@Override
			public void loadData() {
				super.loadData();
				later(() -> {
					shell.update();
					onQuarterChanged(TQuarterType.StartGame);
					starters();
					onSubstituteMultiple();
					onClockStartStop();
					// The clock is stopped after 2500 ms, so it no longer shows 10:00, which the
					// first assertion checks.
					display.timerExec(2500, () -> {
						onClockStartStop();
						shown[0] = clockText.getText();
						onClockAdjust(60);
						// Made jump shot from outside the paint, then the assist
						court(0.8, 0.05, 1);
						onPlayerSelected(p(1, 4));
						click(shell, text("Made"));
						onPlayerSelected(p(1, 5));
						// Missed three-pointer, then the defensive rebound
						court(0.02, 0.05, 3);
						onPlayerSelected(p(2, 4));
						onPlayerSelected(p(1, 6));
						// Blocked lay-up, the block, then the rebound
						court(0.5, 0.1, 1);
						onPlayerSelected(p(1, 4));
						click(shell, text("Blocked"));
						click(shell, text("LayUp"));
						onPlayerSelected(p(2, 5));
						onPlayerSelected(p(2, 6));
						// Shooting foul on #4, two free throws (made, missed), offensive rebound
						onPlayerSelected(p(2, 7));
						choose(4);
						onFoul(TFoulType.Personal, false);
						click(shell, text("Shooting"));
						// The free throw count is chosen with the button labelled 2, followed by
						// one made and one missed throw.
						click(shell, "2");
						click(shell, text("Made"));
						click(shell, text("Missed"));
						onPlayerSelected(p(1, 5));
						stopClock();
						// The clock editor: its + buttons change nothing while the minutes are emptied
						later(() -> {
							find(top(), Text.class).get(0).setText("");
							for (Button b : find(top(), Button.class)) {
								if ((b.getStyle() & SWT.ARROW) != 0 && (b.getStyle() & SWT.UP) != 0) {
									click(b);
								}
							}
							click(top(), text("CancelButton"));
						});
						onClockEdit();
						// Bad pass, then the steal
						onPlayerSelected(p(1, 5));
						onTurnover(TTurnoverType.BadPass, false);
						onPlayerSelected(p(2, 4));
						// Time-out of the home team
						onTimeout();
						click(shell, "Home");
						// #4 of the home team off, #9 on
						onSubstitution(false, 1);
						choose(9);
						onPlayerSelected(p(1, 4));
						shown[1] = teamFoulsBLabel.getText();
						shown[2] = teamTimeoutsALabel.getText();
						for (int q = 1; q <= 4; q++) {
							// Moves the clock to the start time of the following quarter, as a
							// difference in seconds from the current game time, so each quarter
							// can end; after the fourth no new quarter starts.
							onClockAdjust(Utils.getQuarterStartTime(q + 1) - Utils.dateToSecs(game.getCurrentTime()));
							onQuarterChanged(TQuarterType.EndQuarter);
							if (q < 4) {
								onQuarterChanged(TQuarterType.StartQuarter);
							}
						}
						shown[3] = quarterLabel.getText();
						onQuarterChanged(TQuarterType.EndGame);
					});
				});
			}
		}.open();
		assertFalse("10:00".equals(shown[0]));
		// Team 2 has one team foul, the shooting foul, and the home team has used one time-out.
		assertTrue(shown[1].endsWith("1"));
		assertTrue(shown[2].contains("1/"));
		assertEquals("IV", shown[3]);

		TGame stored = start.dbManager.loadGame("MW1");
		assertEquals(game.getActions().size(), stored.getActions().size());
		assertTrue(stored.isGameEnded());
		TStatistics home = stored.getTeam1().getTotalStatistics();
		// Three home points: the made jump shot and one made free throw; the away team scored
		// nothing.
		assertEquals(3, home.get("PTS").intValue());
		assertEquals(0, stored.getTeam2().getTotalStatistics().get("PTS").intValue());
		assertEquals(1, stat(stored, 1, 5, "AS"));
		assertEquals(1, stat(stored, 1, 6, "RD"));
		assertEquals(1, stat(stored, 1, 5, "RO"));
		assertEquals(1, stat(stored, 2, 5, "BS"));
		assertEquals(1, stat(stored, 2, 7, "PF"));
		assertEquals(1, stat(stored, 1, 5, "TO"));
		assertEquals(1, stat(stored, 2, 4, "ST"));
		assertEquals(0, stat(stored, 1, 4, "IN"));
		assertEquals(1, stat(stored, 1, 9, "IN"));
		int followUps = 0;
		for (TAction a : stored.getActions()) {
			if (a.getParentAction() != null) {
				followUps++;
			}
		}
		// Eight actions are stored with a parent, so the follow-up links survive the save and
		// reload.
		assertEquals(8, followUps);

		// Reopened as it was left
		final String[] again = new String[4];
		new MainWindow(start.getShell(), start.getResources(), start.dbManager, start.onlineManager,
				start.xmlManager, stored) {
			/** What the score box paints, as the pixels of a 100 x 54 image. */
			String painted(Label box) {
				// Renders the label's paint listeners into an off-screen image and returns its raw
				// pixel data, so two boxes can be compared by what they draw.
				Image image = new Image(display, 100, 54);
				Event e = new Event();
				e.gc = new GC(image);
				box.notifyListeners(SWT.Paint, e);
				// The GC is disposed before the image data is read, and the image afterwards,
				// since both hold system resources.
				e.gc.dispose();
				String pixels = Arrays.toString(image.getImageData().data);
				image.dispose();
				return pixels;
			}

			@Override
			public void loadData() {
				super.loadData();
				// Read straight after super.loadData, so these show the state restored from the
				// database.
				again[0] = quarterLabel.getText();
				again[1] = String.valueOf(historyBox.getTable().getItemCount());
				again[2] = String.valueOf(painted(teamScoreALabel).equals(painted(teamScoreBLabel)));
				// Delete on the time-out's row asks (answered Yes) and removes that row alone
				Table table = historyBox.getTable();
				// Selects the time-out row; only its row is expected to go.
				for (int i = 0; i < table.getItemCount(); i++) {
					if (historyBox.getAction(i).getActionType() == TActionType.Timeout) {
						table.setSelection(i);
					}
				}
				pressDelete(table);
				again[3] = String.valueOf(table.getItemCount());
				// Queued so loadData returns before the window closes.
				later(() -> onCloseWindow());
			}
		}.open();
		assertEquals("IV", again[0]);
		// More than 20 history rows are restored.
		assertTrue(Integer.parseInt(again[1]) > 20);
		assertEquals("the score boxes draw 003 and 000 differently", "false", again[2]);
		assertEquals(Integer.parseInt(again[1]) - 1, Integer.parseInt(again[3]));
	}
}
