/*
 * Builds the start window's game list by merging games from the local database with an optional
 * map of online games, and runs the user's actions on the selected row: export, import, delete,
 * configuration, video and exit. The constructor loads the configuration and resource bundle, then
 * creates the managers and fills the list. Each action reads the TGame stored as data on the
 * selected table item. Before the video window opens, an online-only game is copied into the local
 * database by SynchRemoteToLocal. SynchLocalToRemote uploads a local game when the checksums
 * differ, and both runners check taskCancelled between steps so a cancel stops before the next
 * write.
 */
package de.dortaria.gui.windows;

import de.dortaria.beans.TConfiguration;
import de.dortaria.beans.TGame;
import de.dortaria.beans.TGame.TGameStatus;
import de.dortaria.beans.TVideoData;
import de.dortaria.gui.AutoUpdate;
import de.dortaria.gui.ErrorHandlerUI;
import de.dortaria.gui.LongRunningTask;
import de.dortaria.gui.LongTaskRunner;
import de.dortaria.gui.uidefinitions.StartWindowUI;
import de.dortaria.netcasting.DBManager;
import de.dortaria.netcasting.ErrorHandler;
import de.dortaria.netcasting.OnlineManager;
import de.dortaria.netcasting.XMLManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.ResourceBundle;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.TableItem;

/**
 * Die Implementierung des Startfensters des Datenerfassungssystems:
 * Liste der Spiele, Import/Export, Videoaufzeichnungen, usw. Die Unterklassen bestimmen, welche Operationen der Benutzer
 * tatsächlich durchführen kann.
 */
public abstract class GenericStartWindow extends StartWindowUI {
	DBManager dbManager;
	XMLManager xmlManager;
	OnlineManager onlineManager;

	/**
	 * Merged and sorted games in the same order as the table rows; each row also carries its TGame
	 * as item data.
	 */
	List<TGame> games;
	/**
	 * Online games keyed by game number; while null, loadData lists only local games.
	 */
	Map<String, TGame> onlineGames;

	public GenericStartWindow() {
		try {
			// Loaded first because the bundle language below is read from it; a failure is only
			// logged, so the window still opens.
			TConfiguration.getInstance().load();
		} catch (Exception e) {
			new ErrorHandler(e, "Failed to load configuration").log();
		}
		resources = ResourceBundle.getBundle("Translations", new Locale(conf.getStr("language")));

		initGUI();

		try {
			// Created before the managers so loadData's games.clear() has a list even if a manager
			// constructor throws.
			games = new ArrayList<TGame>();
			dbManager = new DBManager();
			xmlManager = new XMLManager();
			onlineManager = new OnlineManager(xmlManager);

			loadData();
		} catch (Exception e) {
			new ErrorHandlerUI(shell, e, resources.getString("Error.DB")).process();
		}

		new AutoUpdate(true, shell).start();
	}

	@Override
	public void loadData() {
		// Remembered before removeAll so the same row position can be selected again after the
		// rebuild.
		int selIndex = gamesList.getSelectionIndex();

		gamesList.removeAll();
		games.clear();

		try {
			Map<String, TGame> lokal = dbManager.getGames();

			// A game in both sources keeps its local object marked Both and the online copy is
			// dropped, while an online-only game is added as Online. For local {A,B} and online
			// {B,C}, the rows are A, B as Both, and C as Online.
			if (onlineGames != null) {
				for (String gameNo : onlineGames.keySet()) {
					if (lokal.containsKey(gameNo)) {
						lokal.get(gameNo).setStatus(TGameStatus.Both);
					} else {
						onlineGames.get(gameNo).setStatus(TGameStatus.Online);
						games.add(onlineGames.get(gameNo));
					}
				}
			}

			games.addAll(lokal.values());

			// Sorts by newest date first, with ties broken by game number descending as strings,
			// so "9" comes before "10".
			Collections.sort(games, new Comparator<TGame>() {
				@Override
				public int compare(TGame game, TGame o1) {
					int x = o1.getGameDate().compareTo(game.getGameDate());
					if (x == 0) {
						x = o1.getGameNumber().compareTo(game.getGameNumber());
					}
					return x;
				}
			});

			for (TGame game : games) {
				TableItem item = new TableItem(gamesList, SWT.NONE);
				item.setText(new String[] { game.getGameNumber(), game.getFormattedDate(), game.getCompetition(),
						game.getTeam1().getName(), game.getTeam2().getName(), game.getStatus().toString() });
				item.setData(game);
			}

			// Reselects only if the old index still exists, and scrolls it to the top when it may
			// lie below the visible rows.
			if (selIndex >= 0 && selIndex < gamesList.getItemCount()) {
				gamesList.select(selIndex);
				if (selIndex > 10) {
					gamesList.setTopIndex(selIndex);
				}
			}
		} catch (Exception e) {
			new ErrorHandlerUI(shell, e, resources.getString("Error.GameList")).process();
		}
	}

	@Override
	protected void onExit() {
		// The process ends only on Yes; any other answer leaves the window open.
		if (messageBox(resources.getString("Start.QuitConfirm"), SWT.ICON_QUESTION | SWT.YES | SWT.NO) == SWT.YES) {
			System.exit(0);
		}
	}

	@Override
	protected void onExportGame() {
		if (gamesList.getSelectionIndex() > -1) {
			TGame spiel = (TGame) gamesList.getSelection()[0].getData();

			FileDialog filedialog = new FileDialog(shell, SWT.SAVE);
			filedialog.setText(resources.getString("Start.SelectOutput"));
			filedialog.setFilterExtensions(new String[] { "*.log", "*.xml", "*" });
			filedialog.setFilterNames(new String[] { resources.getString("Start.Files1"), resources.getString("Start.Files2"),
							resources.getString("Start.Files3") });
			filedialog.setFileName(spiel.getGameNumber() + ".log");

			String file = filedialog.open();
			if (file != null) {
				try {
					TGame game;
					// An online-only game has no database record, so the game and its actions are
					// fetched from the online side instead.
					if (spiel.getStatus() == TGameStatus.Online) {
						game = onlineManager.loadGame(spiel.getGameNumber(), true);
						game.setActions(onlineManager.loadActions(game.getGameNumber()));
						// the export writes a FollowUpID only for an action linked to its parent
						game.linkFollowUpActions();
					} else {
						game = dbManager.loadGame(spiel.getGameNumber());
					}

					xmlManager.exportGame(game, file);
					messageBox(String.format(resources.getString("Start.GameSaved"), file), SWT.ICON_INFORMATION);
				} catch (Exception e) {
					new ErrorHandlerUI(shell, e, resources.getString("Error.Export")).process();
				}
			}
		}
	}

	@Override
	protected void onImportGame() {
		FileDialog filedialog = new FileDialog(shell, SWT.OPEN);
		filedialog.setText(resources.getString("Start.SelectInput"));
		filedialog.setFilterExtensions(new String[] { "*.log", "*.xml", "*" });
		filedialog.setFilterNames(new String[] { resources.getString("Start.Files1"), resources.getString("Start.Files2"),
				resources.getString("Start.Files3") });

		String file = filedialog.open();
		if (file != null) {
			try {
				TGame spiel = xmlManager.importGame(file);

				if (spiel != null) {
					// An existing game with the same number blocks the import, and nothing is
					// saved.
					if (dbManager.loadGame(spiel.getGameNumber()) != null) {
						messageBox(String.format(resources.getString("Start.GameExists"), spiel.getGameNumber()), SWT.ICON_ERROR);
					} else {
						dbManager.saveGame(spiel);
						dbManager.saveMultipleActions(spiel, spiel.getActions());
						messageBox(String.format(resources.getString("Start.GameImported"), file), SWT.ICON_INFORMATION);
					}
				}
			} catch (Exception e) {
				new ErrorHandlerUI(shell, e, resources.getString("Error.Import")).process();
			}
		}
		// Runs even after a cancelled dialog or a failed import, so the table always reflects the
		// database again.
		loadData();
	}

	@Override
	protected void onConfig() {
		try {
			new ConfigWindow(shell, resources, TConfiguration.getInstance()).open();
		} catch (Exception e) {
			new ErrorHandlerUI(shell, e, resources.getString("Error.EditConf")).process();
		}
	}

	@Override
	protected void onDeleteGame() {
		int selIndex = gamesList.getSelectionIndex();
		if (selIndex > -1) {
			TGame spiel = (TGame) gamesList.getSelection()[0].getData();
			// Only purely local games may be deleted; Both and Online games are refused with a
			// warning.
			if (spiel.getStatus() != TGameStatus.Local) {
				messageBox(resources.getString("Start.NotAllowedDel"), SWT.ICON_WARNING);
			} else if (messageBox(resources.getString("Start.DeleteConfirm"), SWT.ICON_QUESTION | SWT.YES | SWT.NO) == SWT.YES) {
				try {
					dbManager.deleteGame(spiel);
					// The row and list entry are removed directly instead of reloading, which
					// keeps the table and games in step.
					gamesList.remove(selIndex);
					games.remove(spiel);
				} catch (Exception e) {
					new ErrorHandlerUI(shell, e, resources.getString("Error.DeleteGame")).process();
				}
			}
		}
	}

	@Override
	protected void onVideo() {
		if (gamesList.getSelectionIndex() > -1) {
			TGame spiel = (TGame) gamesList.getSelection()[0].getData();

			// An online-only game must first be copied into the local database, because the video
			// path below loads it from there; a cancelled sync aborts.
			if (spiel.getStatus() == TGameStatus.Online) {
				SynchRemoteToLocal task = new SynchRemoteToLocal(spiel);
				new LongRunningTask("RemoteToLocal", task, task, shell, resources.getString("Start.Sync")).startAndWait();

				if (task.isTaskCancelled()) {
					return;
				}
			}

			try {
				TGame game = dbManager.loadGame(spiel.getGameNumber());
				TVideoData videoData = dbManager.loadVideoData(game);

				// With no stored video or a file that fails fileOK, the user picks one; if that
				// result is still null or unusable, no video window opens.
				if (videoData == null || !videoData.fileOK()) {
					VideoSelectWindow selectWin = new VideoSelectWindow(shell, resources, game, dbManager, null);
					selectWin.open();
					videoData = selectWin.getResult();
				}

				if (videoData != null && videoData.fileOK()) {
					videoData.analyseGame(game);
					new VideoWindow(shell, resources, dbManager, game, videoData).open();
				}
			} catch (Exception e) {
				new ErrorHandlerUI(shell, e, resources.getString("Error.Video")).process();
			}
		}
	}

	class SynchLocalToRemote extends LongTaskRunner {
		public SynchLocalToRemote(TGame spiel) {
			super(spiel);
		}

		@Override
		public void run() {
			try {
				String checksum = dbManager.getChecksum(game);
				String upChecksum = onlineManager.getChecksum(game);
				if (taskCancelled) return;

				// Matching checksums mean the online copy is current, so nothing is uploaded.
				if (upChecksum.equals(checksum)) {
					return;
				}

				// Reloaded by number from the database so the upload sends the stored game and its
				// actions rather than the list entry.
				game = dbManager.loadGame(game.getGameNumber());
				if (taskCancelled) return;

				onlineManager.saveGame(game);

				if (taskCancelled) return;

				onlineManager.saveActions(game.getGameNumber(), game.getActions());
			} catch (Exception e) {
				// A failure counts as a cancel, so the caller can tell the sync did not finish.
				taskCancelled = true;
				messageBox(resources.getString("Error.UploadGame") + e.getMessage(), SWT.ICON_CANCEL);
			}
		}
	}

	class SynchRemoteToLocal extends LongTaskRunner {
		public SynchRemoteToLocal(TGame game) {
			super(game);
		}

		@Override
		public void run() {
			try {
				final TGame final_game = onlineManager.loadGame(game.getGameNumber(), false);
				if (taskCancelled) return;

				final List actions = onlineManager.loadActions(game.getGameNumber());
				if (taskCancelled) return;

				final_game.setActions(actions);

				// A game with no recorded actions is first edited in EditGameWindow; syncExec runs
				// that on the SWT UI thread and blocks until the window closes. Closing it without
				// confirming cancels the sync.
				if (actions.size() == 0) {
					display.syncExec(new Runnable() {
						@Override
						public void run() {
							EditGameWindow egWin = new EditGameWindow(shell, resources, dbManager, onlineManager, xmlManager,
									final_game);
							taskCancelled = !egWin.open();
						}
					});
				}
				if (taskCancelled) return;

				dbManager.saveGame(final_game);
				dbManager.saveMultipleActions(final_game, actions);

				// The listed object is marked Both so it matches the rows that loadData would
				// build after the local save.
				game.setStatus(TGameStatus.Both);

				if (taskCancelled) return;

				// After the local save, the downloaded game is written back to the online side.
				onlineManager.saveGame(final_game);
			} catch (Exception e) {
				taskCancelled = true;
				messageBox(resources.getString("Error.DownloadGame") + e.getMessage(), SWT.ICON_CANCEL);
			}
		}
	}
}
