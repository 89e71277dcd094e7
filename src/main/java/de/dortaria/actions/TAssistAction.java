/*
 * Records an assist by one player of one team. In the database, parameter 9 holds the short name
 * "assist", 10 the team, 11 the player, and 12 to 16 are bound to null; the values are read back
 * from log_param_1 and log_param_2. In XML, team and player are two PARAM children, read back by
 * position 0 and 1 rather than by name. The package-private constructor leaves creation to
 * TActionFactory.
 */
package de.dortaria.actions;

import de.dortaria.beans.TGame;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ResourceBundle;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class TAssistAction extends TAction {

    TAssistAction() {
    }

    @Override
    public TActionFactory.TActionType getActionType() {
        return TActionFactory.TActionType.Assist;
    }

    @Override
    public String[] getDescription(TGame game, ResourceBundle bundle) {
        String[] descr = super.getDescription(game, bundle);
        descr[1] = bundle.getString("Assist");
        return descr;
    }

    @Override
    public void loadFromDB(ResultSet rs) throws SQLException {
        super.loadFromDB(rs);
        setTeam(rs.getInt("log_param_1"));
        setPlayer(rs.getInt("log_param_2"));
    }

    @Override
    public void saveToDB(PreparedStatement ps) throws SQLException {
        super.saveToDB(ps);
        ps.setString(9, "assist");
        ps.setInt(10, getTeam());
        ps.setInt(11, getPlayer());
        // The unused slots are still bound so that every parameter of the shared statement has a
        // value.
        ps.setString(12, null);
        ps.setString(13, null);
        ps.setString(14, null);
        ps.setString(15, null);
        ps.setString(16, null);
    }

    @Override
    public Element saveToXml(Document doc) {
        Element rootNode = super.saveToXml(doc);
        rootNode.setAttribute("ShortName", "assist");
        rootNode.setAttribute("NParameters", "2");
        rootNode.appendChild(this.createParamNode(doc, "Team", String.valueOf(this.getTeam())));
        rootNode.appendChild(this.createParamNode(doc, "Player", String.valueOf(this.getPlayer())));
        return rootNode;
    }

    @Override
    public void loadFromXml(Element rootNode) {
        super.loadFromXml(rootNode);
        // A missing PARAM reads as "", which makes Integer.parseInt throw NumberFormatException.
        this.setTeam(Integer.parseInt(this.readParameter(rootNode, 0)));
        this.setPlayer(Integer.parseInt(this.readParameter(rootNode, 1)));
    }
}
