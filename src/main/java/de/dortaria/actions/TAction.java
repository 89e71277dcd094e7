/*
 * Represents one logged game event: its id, team, player, wall-clock and game times, quarter,
 * position and an optional link to a parent event. The same fields are saved to a database row
 * (statement parameters 3 to 8) and to an ACTION XML element, and read back from both. Subclasses
 * call these base methods first, then bind or read their own fields: parameters 9 and up, and
 * PARAM child elements. Ids travel as upper-case UUIDs wrapped in braces and are read back by
 * cutting out characters 1 to 37. getDescription fills a shared string array that subclasses
 * complete and that toString and getStrDescription format.
 */
package de.dortaria.actions;

import de.dortaria.beans.TGame;
import de.dortaria.beans.TPlayer;
import de.dortaria.netcasting.Constants;
import de.dortaria.netcasting.Utils;

import java.io.Serializable;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Date;
import java.util.List;
import java.util.ResourceBundle;
import java.util.UUID;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

public abstract class TAction implements Cloneable, Serializable {

    private UUID id;
    private int team;
    private int player;
    private Date astroTime;
    private Date gameTime;
    private int quarter;
    private int position;
    private UUID followUpId;
    private TAction parentAction;
    private List<TAction> childActions;
    private boolean processed = false;
    private boolean uploaded = true;

    public abstract TActionFactory.TActionType getActionType();

    public void loadFromDB(ResultSet rs) throws SQLException {
        setAstroTime(rs.getString("log_time"));
        setGameTime(rs.getString("game_time"));
        setPosition(rs.getInt("position"));
        setQuarter(rs.getInt("quarter"));
        // The stored form is "{" plus a 36-character UUID plus "}", so substring(1, 37) drops only
        // the braces. A shorter or null column throws here.
        setId(UUID.fromString(rs.getString("log_id").substring(1, 37)));
        // Any failure, whether a null column, text that is too short or text that is not a UUID,
        // leaves followUpId null, so rows without a follow-up load normally.
        try {
            followUpId = UUID.fromString(rs.getString("follow_up_id").substring(1, 37));
        } catch (Exception ex) {
            followUpId = null;
        }
    }

    /**
     * Binds only parameters 3 to 8; the caller binds 1 and 2 and subclasses bind 9 onward. The
     * action is marked processed once binding is done, before the statement is executed.
     */
    public void saveToDB(PreparedStatement ps) throws SQLException {
        ps.setString(3, "{" + getId().toString().toUpperCase() + "}");
        if (followUpId != null) {
            ps.setString(4, "{" + getFollowUpId().toString().toUpperCase() + "}");
        } else {
            ps.setString(4, null);
        }
        ps.setString(5, Constants.TIME_FORMAT.format(getAstroTime()));
        ps.setString(6, Constants.TIME_FORMAT.format(getGameTime()));
        ps.setInt(7, getPosition());
        ps.setInt(8, getQuarter());
        this.setProcessed(true);
    }

    /**
     * Counts only PARAM element children, skipping text nodes and other tags, and returns the Data
     * attribute of the zero-based index-th one. For children [whitespace, PARAM a, PARAM b], index
     * 1 returns b's Data. With too few PARAMs it returns "". Because of short-circuiting, ++n runs
     * only on PARAM elements.
     */
    protected String readParameter(Element rootNode, int index) {
        int i, n = -1;
        for (i = 0; i < rootNode.getChildNodes().getLength(); i++) {
            Node node = rootNode.getChildNodes().item(i);
            if (node.getNodeType() == Node.ELEMENT_NODE && ((Element) node).getTagName().equals("PARAM") && ++n == index) {
                return ((Element) node).getAttribute("Data");
            }
        }
        return "";
    }

    protected Element createParamNode(Document doc, String name, String value) {
        Element param = doc.createElement("PARAM");
        param.setAttribute("Name", name);
        param.setAttribute("Data", value);
        return param;
    }

    public Element saveToXml(Document doc) {
        Element rootNode = doc.createElement("ACTION");
        // Same braced upper-case form that loadFromXml and loadFromDB cut apart with substring(1,
        // 37).
        rootNode.setAttribute("ID", "{" + id.toString().toUpperCase() + "}");
        rootNode.setAttribute("AstroTime", Constants.TIME_FORMAT.format(this.getAstroTime()));
        rootNode.setAttribute("GameTime", Constants.TIME_FORMAT.format(this.getGameTime()));
        rootNode.setAttribute("Position", String.valueOf(this.getPosition()));
        rootNode.setAttribute("Quarter", String.valueOf(this.getQuarter()));
        // FollowUpID is written only when a parent object is linked, so a follow-up id that was
        // merely read from storage is not written out again.
        if (this.getParentAction() != null) {
            rootNode.setAttribute("FollowUpID", "{" + this.getFollowUpId().toString().toUpperCase() + "}");
        }
        return rootNode;
    }

    public void loadFromXml(Element rootNode) {
        setId(UUID.fromString(rootNode.getAttribute("ID").substring(1, 37)));
        setAstroTime(rootNode.getAttribute("AstroTime"));
        setGameTime(rootNode.getAttribute("GameTime"));
        // A missing or non-numeric Position or Quarter is passed to Utils.tryParseInt with 0 as
        // the fallback value.
        setPosition(Utils.tryParseInt(rootNode.getAttribute("Position"), 0));
        setQuarter(Utils.tryParseInt(rootNode.getAttribute("Quarter"), 0));
        try {
            followUpId = UUID.fromString(rootNode.getAttribute("FollowUpID").substring(1, 37));
        } catch (Exception ex) {
            followUpId = null;
        }
    }

    /**
     * Returns an 8-slot array: 0 is the time label, 1 the type label (set by subclasses), 2 the
     * parent id, 3 the team, 4 the player and 5 the parameters. This method never sets 1, 2, 6 or
     * 7. With a game, the team becomes its short name in parentheses; without one, the raw numbers
     * are used.
     */
    public String[] getDescription(TGame game, ResourceBundle bundle) {
        String[] descr = new String[8];

        StringBuffer buf = new StringBuffer();

        // For quarter 2, if the R.Q text were "Q", this slot begins "Q2 " and the time follows.
        buf.append(bundle.getString("R.Q"));
        buf.append(this.getQuarter());
        buf.append(" ");
        if (game != null) {
            buf.append(Utils.formatTime(this.getGameTime(), this.getQuarter()));
        } else {
            buf.append(Constants.TIME_FORMAT.format(this.getGameTime()));
        }

        descr[0] = buf.toString();

        if (game != null) {
            if (team == 1) {
                descr[3] = "(" + game.getTeam1().getShortName() + ")";
            } else if (team == 2) {
                descr[3] = "(" + game.getTeam2().getShortName() + ")";
            } else {
                descr[3] = "";
            }
        } else {
            descr[3] = String.valueOf(this.getTeam());
        }

        if (game != null) {
            TPlayer p = game.findPlayer(team, player);
            // An unknown player leaves descr[4] null, which getStrDescription checks before
            // appending.
            if (p != null) {
                descr[4] = p.toString();
            }
        } else {
            descr[4] = String.valueOf(this.getPlayer());
        }

        descr[5] = "";

        return descr;
    }

    @Override
    public String toString() {

        StringBuffer buf = new StringBuffer();

        // Passes no game, so the team and player appear as raw numbers; the text comes from the
        // default "Translations" bundle.
        String[] descr = this.getDescription(null, ResourceBundle.getBundle("Translations"));

        buf.append("Action ID = {\'");
        buf.append(this.id);
        buf.append("}\'");

        buf.append("\nTime = ");
        buf.append(descr[0]);
        buf.append("\nType = ");
        buf.append(descr[1]);

        // Slot 2 is only non-null when a subclass fills it.
        if (descr[2] != null) { // parent id
            buf.append("\nParent ID = \'{");
            buf.append(descr[2]);
            buf.append("}\'");
        }

        buf.append("\nTeam = ");
        buf.append(descr[3]);
        buf.append("\nPlayer = ");
        buf.append(descr[4]);

        if (descr[5] != null) {
            buf.append("\nParameters = ");
            buf.append(descr[5]);
        }

        buf.append("\nPosition = ");
        buf.append(this.position);

        buf.append("\n");

        return buf.toString();
    }

    public String getStrDescription(TGame game, ResourceBundle bundle) {

        String[] descr = this.getDescription(game, bundle);
        StringBuffer buf = new StringBuffer();

        buf.append(descr[0]);
        buf.append(" ");
        buf.append(descr[1]);

        buf.append("\n");
        if (descr[4] != null) {
            buf.append(descr[4]);
        }
        buf.append(" ");
        buf.append(descr[3]);

        if (descr[5] != null) {
            buf.append("\n");
            buf.append(descr[5]);

        }

        return buf.toString();
    }

    @Override
    public boolean equals(Object obj) {
        // Two actions count as equal when their type, team, player, quarter and game time match;
        // the id, wall-clock time and position are not compared.
        TAction action = (TAction) obj;
        return this.getActionType() == action.getActionType()
                && team == action.getTeam()
                && player == action.getPlayer()
                && quarter == action.getQuarter()
                && gameTime.equals(action.getGameTime());
    }

    @Override
    public Object clone() {
        TAction action;
        try {
            // super.clone copies the fields shallowly, so the clone would share the child list. It
            // therefore gets a fresh list and no parent, while the copied followUpId stays as it
            // was.
            action = (TAction) super.clone();
        } catch (CloneNotSupportedException ex) {
            return null;
        }
        action.setChildActions(new Vector<TAction>());
        action.setParentAction(null);
        return action;
    }

    protected String replacePlaceholder(String template, String param, String value) {

        String result = template;

        Pattern p = Pattern.compile("%" + param + ":(.)");
        Matcher m = p.matcher(template);
        if (m.find() && m.groupCount() > 0 && m.group(1).length() > 0) {
            switch (m.group(1).charAt(0)) {
                case 'L':
                    // lowercase
                    value = value.toLowerCase();
                    break;
                case 'C':
                    // capitalize
                    if (value.length() > 0) {
                        value = value.substring(0, 1).toUpperCase() + value.substring(1);
                    }
                    break;
                case 'I':
                    // lowercase first letter
                    if (value.length() > 0) {
                        value = value.substring(0, 1).toLowerCase() + value.substring(1);
                    }
                    break;
                case 'U':
                    // uppercase
                    value = value.toUpperCase();
                    break;
            }
            result = m.replaceFirst(value);
        }

        return result;

    }

    // getters and setters

    public UUID getId() {
        return id;
    }

    public void setId(UUID id) {
        this.id = id;
    }

    public int getTeam() {
        return team;
    }

    public void setTeam(int team) {
        this.team = team;
    }

    public int getPlayer() {
        return player;
    }

    public void setPlayer(int player) {
        this.player = player;
    }

    public Date getAstroTime() {
        return astroTime;
    }

    public void setAstroTime(Date val) {
        astroTime = val;
    }

    /**
     * Unparseable or null text falls back to the current time rather than leaving the field empty.
     */
    public void setAstroTime(String value) {
        try {
            astroTime = Constants.TIME_FORMAT.parse(value);
        } catch (Exception ex) {
            astroTime = new Date();
        }
    }

    public Date getGameTime() {
        return gameTime;
    }

    public void setGameTime(Date val) {
        gameTime = val;
    }

    public void setGameTime(String value) {
        try {
            gameTime = Constants.TIME_FORMAT.parse(value);
        } catch (Exception ex) {
            gameTime = new Date();
        }
    }

    public int getQuarter() {
        return quarter;
    }

    public void setQuarter(int val) {
        quarter = val;
    }

    public UUID getFollowUpId() {
        return followUpId;
    }

    public TAction getParentAction() {
        return parentAction;
    }

    /**
     * Linking a parent also copies the parent's id into followUpId and appends this action to the
     * parent's child list, which must already exist. Calling it twice with the same parent adds
     * the action twice; passing null clears only the parent reference.
     */
    public void setParentAction(TAction parentAction_) {
        parentAction = parentAction_;
        if (parentAction_ != null) {
            followUpId = parentAction_.getId();
            parentAction_.getChildActions().add(this);
        }
    }

    public List<TAction> getChildActions() {
        return childActions;
    }

    /**
     * Package-private, so only classes in this package, such as the factory and clone, set the
     * list.
     */
    void setChildActions(List<TAction> childActions_) {
        childActions = childActions_;
    }

    public boolean isProcessed() {
        return processed;
    }

    public void setProcessed(boolean processed) {
        this.processed = processed;
    }

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public boolean isUploaded() {
        return uploaded;
    }

    public void setUploaded(boolean uploaded) {
        this.uploaded = uploaded;
    }
}
