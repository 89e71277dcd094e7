/*
 * Builds action objects, either from an action type or from the short name used in stored data.
 * Every new action gets a random UUID and an empty child list, which setParentAction needs. When a
 * game is supplied, the action is also stamped with the current wall-clock time, the game's
 * current time and its quarter. Without a game, the times and quarter stay unset until a load
 * method fills them.
 */
package de.dortaria.actions;

import de.dortaria.beans.TCourt;
import de.dortaria.beans.TGame;

import java.util.Date;
import java.util.UUID;
import java.util.Vector;

public class TActionFactory {

    /**
     * Every enum constant has a case, so a non-null type always yields an action.
     */
    public static TAction createAction(TActionType actionType, TGame game) {

        TAction action = null;

        switch (actionType) {
            case Assist:
                action = new TAssistAction();
                break;
            case Block:
                action = new TBlockAction();
                break;
            case Foul:
                action = new TFoulAction();
                break;
            case FreeThrow:
                action = new TFreeThrowAction();
                break;
            case Quarter:
                action = new TQuarterAction();
                break;
            case Rebound:
                action = new TReboundAction();
                break;
            case Shot:
                // A new shot starts at the court centre and is worth 2 points until it is edited.
                action = new TShotAction();
                ((TShotAction) action).setCoordX(TCourt.CENTER_X);
                ((TShotAction) action).setCoordY(TCourt.CENTER_Y);
                ((TShotAction) action).setPoints(2);
                break;
            case Steal:
                action = new TStealAction();
                break;
            case Substitution:
                action = new TSubstitutionAction();
                break;
            case Timeout:
                action = new TTimeoutAction();
                break;
            case Turnover:
                action = new TTurnoverAction();
                break;
            case Clock:
                action = new TClockAction();
                break;
            case Delete:
                action = new TDeleteAction();
                break;
            case Edit:
                action = new TEditAction();
                break;

        }

        if (action != null) {
            action.setId(UUID.randomUUID());
            action.setChildActions(new Vector<TAction>());
        }

        if (action != null && game != null) {
            action.setAstroTime(new Date());
            action.setGameTime(game.getCurrentTime());
            // A quarter of 0 or less, for example before the game has started, is recorded as
            // quarter 1.
            action.setQuarter(game.getCurrentQuarter() > 0 ? game.getCurrentQuarter() : 1);
        }

        return action;
    }

    /**
     * Covers the short names of eleven types; clock, delete and edit have none here, so those
     * names and any unknown or null text return null. No game is passed, so the result has no
     * times.
     */
    public static TAction createAction(String shortname) {
        TActionType actionType = null;
        if ("shot".equals(shortname)) {
            actionType = TActionType.Shot;
        } else if ("assist".equals(shortname)) {
            actionType = TActionType.Assist;
        } else if ("block".equals(shortname)) {
            actionType = TActionType.Block;
        } else if ("foul".equals(shortname)) {
            actionType = TActionType.Foul;
        } else if ("fthrow".equals(shortname)) {
            actionType = TActionType.FreeThrow;
        } else if ("quarter".equals(shortname)) {
            actionType = TActionType.Quarter;
        } else if ("reb".equals(shortname)) {
            actionType = TActionType.Rebound;
        } else if ("steal".equals(shortname)) {
            actionType = TActionType.Steal;
        } else if ("subst".equals(shortname)) {
            actionType = TActionType.Substitution;
        } else if ("timeout".equals(shortname)) {
            actionType = TActionType.Timeout;
        } else if ("turnover".equals(shortname)) {
            actionType = TActionType.Turnover;
        }

        if (actionType != null) {
            return createAction(actionType, null);
        }
        return null;
    }

    public enum TActionType {

        Assist,
        Block,
        Foul,
        FreeThrow,
        Quarter,
        Rebound,
        Shot,
        Steal,
        Substitution,
        Timeout,
        Turnover,
        Clock,
        Delete,
        Edit
    };
}
