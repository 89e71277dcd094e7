/*
 * Records a block and follows the same layout as an assist, except for the short name "block":
 * team and player go into database parameters 10 and 11 and come back from log_param_1 and
 * log_param_2. They are also saved as the first and second PARAM children in XML. The remaining
 * database slots, 12 to 16, are bound to null.
 */
package de.dortaria.actions;

import de.dortaria.beans.TGame;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ResourceBundle;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class TBlockAction extends TAction {

    TBlockAction() {
    }

    @Override
    public TActionFactory.TActionType getActionType() {
        return TActionFactory.TActionType.Block;
    }

    @Override
    public String[] getDescription(TGame game, ResourceBundle bundle) {
        String[] descr = super.getDescription(game, bundle);
        descr[1] = bundle.getString("Block");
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
        ps.setString(9, "block");
        ps.setInt(10, getTeam());
        ps.setInt(11, getPlayer());
        ps.setString(12, null);
        ps.setString(13, null);
        ps.setString(14, null);
        ps.setString(15, null);
        ps.setString(16, null);
    }

    @Override
    public Element saveToXml(Document doc) {
        Element rootNode = super.saveToXml(doc);
        rootNode.setAttribute("ShortName", "block");
        rootNode.setAttribute("NParameters", "2");
        rootNode.appendChild(this.createParamNode(doc, "Team", String.valueOf(this.getTeam())));
        rootNode.appendChild(this.createParamNode(doc, "Player", String.valueOf(this.getPlayer())));
        return rootNode;
    }

    @Override
    public void loadFromXml(Element rootNode) {
        super.loadFromXml(rootNode);
        // The order matters, since readParameter picks PARAMs by position: the team must be first
        // and the player second. A missing or non-numeric value throws.
        this.setTeam(Integer.parseInt(this.readParameter(rootNode, 0)));
        this.setPlayer(Integer.parseInt(this.readParameter(rootNode, 1)));
    }
}
