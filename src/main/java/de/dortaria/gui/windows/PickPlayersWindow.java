/*
 * Fills two checkable tables with the players of the game's first and second teams and keeps each
 * TPlayer as the row's data. On OK, onOK copies the checked rows of each table into playersA and
 * playersB, which callers read through the getters once the dialog has closed. loadData must run
 * before onOK, or the tables hold no rows.
 */
package de.dortaria.gui.windows;

import de.dortaria.beans.TGame;
import de.dortaria.beans.TPlayer;
import de.dortaria.gui.uidefinitions.PickPlayersWindowUI;

import java.util.ArrayList;
import java.util.List;
import java.util.ResourceBundle;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.TableItem;

/**
 * Lets the user select the players of both teams.
 */
public class PickPlayersWindow extends PickPlayersWindowUI {

    private TGame            game;

    /**
     * Hold the checked players of tableA and tableB; they stay empty until onOK runs and keep
     * their contents even when the count check rejects them.
     */
    private List<TPlayer>    playersA;
    private List<TPlayer>    playersB;

    public PickPlayersWindow(Shell parent, ResourceBundle resources, TGame game) {
        super(parent, resources);
        this.game = game;
        playersA = new ArrayList<TPlayer>();
        playersB = new ArrayList<TPlayer>();
    }

    @Override
    public void loadData() throws Exception {
        // setData stores the player itself, so onOK reads it back without parsing the row text.
        TableItem item;
        // fill the list with players from A
        for (TPlayer player : game.getTeam1().getPlayers()) {
            item = new TableItem(tableA, SWT.NONE);
            item.setText(player.toString());
            item.setData(player);
        }
        // and for B
        for (TPlayer player : game.getTeam2().getPlayers()) {
            item = new TableItem(tableB, SWT.NONE);
            item.setText(player.toString());
            item.setData(player);
        }
    }

    public List<TPlayer> getPlayersA() {
        return playersA;
    }

    public List<TPlayer> getPlayersB() {
        return playersB;
    }

    @Override
    protected void onOK() {
        TPlayer player;
        // Cleared first so that pressing OK again after a rejected attempt does not add players
        // twice.
        playersA.clear();
        for (TableItem item : tableA.getItems()) {
            if (item.getChecked()) {
                // get the underlying player object
                player = (TPlayer) item.getData();
                playersA.add(player);
            }
        }
        playersB.clear();
        for (TableItem item : tableB.getItems()) {
            if (item.getChecked()) {
                // get the underlying player object
                player = (TPlayer) item.getData();
                playersB.add(player);
            }
        }
        // With min_players at 5, checking six players of either team shows the error and returns
        // without setting dialogResult, so the window stays open.
        if (playersA.size() > conf.getInt("min_players")
                || playersB.size() > conf.getInt("min_players")) {
            // if the number of the selected players is greater than the configured value show a warning
            messageBox(String.format(resources.getString("Edit.WrongPlayers"), 0, conf
                    .getInt("min_players")), SWT.ICON_ERROR);
            return;
        }
        dialogResult = true;
        shell.dispose();
    }

}
