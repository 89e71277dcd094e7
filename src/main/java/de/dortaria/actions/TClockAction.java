/*
 * Represents a game-clock tick. It has no parameters of its own and overrides no database methods,
 * so only the base columns are bound. In XML it is an ACTION element with ShortName "clock" and
 * zero PARAMs. An importance flag can be set, and some game times count as important even when the
 * flag is not set.
 */
package de.dortaria.actions;

import de.dortaria.beans.TGame;
import de.dortaria.netcasting.Utils;

import java.util.ResourceBundle;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class TClockAction extends TAction {

    private boolean important;

    TClockAction() {
        this.setImportant(false);
    }

    @Override
    public TActionFactory.TActionType getActionType() {
        return TActionFactory.TActionType.Clock;
    }

    @Override
    public String[] getDescription(TGame game, ResourceBundle bundle) {
        String[] descr = super.getDescription(game, bundle);
        descr[1] = bundle.getString("Clock");
        return descr;
    }

    @Override
    public Element saveToXml(Document doc) {
        Element rootNode = super.saveToXml(doc);
        rootNode.setAttribute("ShortName", "clock");
        rootNode.setAttribute("NParameters", "0");
        return rootNode;
    }

    /**
     * A clock event counts as important when flagged so or when the game time
     * falls on a multiple of 15 seconds.
     */
    public boolean isImportant() {
        // For example, if dateToSecs returned 90, then 90 % 15 == 0 and the tick is important; 91
        // would not be, unless the flag is set.
        return important || (Utils.dateToSecs(this.getGameTime()) % 15) == 0;
    }

    public void setImportant(boolean important) {
        this.important = important;
    }
}
