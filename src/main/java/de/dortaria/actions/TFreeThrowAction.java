/*
 * Represents one free throw as a scoring action, adding throws left, throw number and
 * made-or-missed to the team, player and flag fields of TScoringAction. In every format these
 * three values sit between the player and the flag bits. getDescription puts the throw info in
 * front of the flag text that the parent wrote into slot 5.
 */
package de.dortaria.actions;

import de.dortaria.beans.TGame;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ResourceBundle;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class TFreeThrowAction extends TScoringAction {
	
	public enum TFreeThrowMade {Made, Missed};

	int throwsLeft;
	int throwNumber;
	TFreeThrowMade made;
	

	public String[] getDescription(TGame game, ResourceBundle res) {
		
		String desc[] = super.getDescription(game, res);
		
		String mask = res.getString("Mask.FreeThrow");
		desc[1] = replacePlaceholder(mask, "a", res.getString("FreeThrow"));
		desc[1] = replacePlaceholder(desc[1], "t", (getMade() != null) ? res.getString(getMade().toString()) : "");
		
		// Extra-info
		mask = replacePlaceholder(res.getString("Mask.FreeThrow1"), "T", res.getString("Throw"));
		mask = replacePlaceholder(mask, "tn", String.valueOf(getThrowNumber()));
		// The second number is throws left plus one, so a throw with 0 left shows 1.
		mask = replacePlaceholder(mask, "tl", String.valueOf(getThrowsLeft() + 1));
		
		desc[5] = mask + desc[5]; 
		return desc;
	}

	public void loadFromDB(ResultSet rs) throws SQLException 
	{
		super.loadFromDB(rs);
		
		setTeam(rs.getInt("log_param_1"));
		setPlayer(rs.getInt("log_param_2"));
		setThrowsLeft(rs.getInt("log_param_3"));
		setThrowNumber(rs.getInt("log_param_4"));
		// An ordinal out of range for TFreeThrowMade throws.
		setMade(TFreeThrowAction.TFreeThrowMade.values()[rs.getInt("log_param_5")]);
	}

	public void saveToDB(PreparedStatement ps) throws SQLException 
	{
		super.saveToDB(ps);
		// The parent has already put the flag bits in slot 16; this method fills slots 9 to 15,
		// with 15 sent as null.
		ps.setString(9, "fthrow");
		ps.setInt(10, getTeam());
		ps.setInt(11, getPlayer());
		ps.setInt(12, getThrowsLeft());
		ps.setInt(13, getThrowNumber());
		ps.setInt(14, getMade().ordinal());
		ps.setString(15, null);		
	}

	public Element saveToXml(Document doc) 
	{
		Element root = super.saveToXml(doc);
		root.setAttribute("ShortName", "fthrow");
		root.setAttribute("NParameters", "6");
		
		// The parent's last child is the AddFlags parameter. Inserting before it keeps the flags
		// last, giving Team, Player, Throws Left, Throw Number, Made, AddFlags. That is why
		// NParameters is 6 and why loadFromXml reads indices 2 to 4.
		Node addFlagsNode = root.getChildNodes().item(root.getChildNodes().getLength() - 1);
		root.insertBefore(createParamNode(doc, "Throws Left", String.valueOf(getThrowsLeft())), addFlagsNode);
		root.insertBefore(createParamNode(doc, "Throw Number", String.valueOf(getThrowNumber())), addFlagsNode);
		root.insertBefore(createParamNode(doc, "Made", String.valueOf(getMade().ordinal())), addFlagsNode);
		
		return root;
	}

	public void loadFromXml(Element root) 
	{
		// Team, player and flags come from the parent, which reads indices 0 and 1 and finds
		// AddFlags by name.
		super.loadFromXml(root);
				
		setThrowsLeft(Integer.parseInt(readParameter(root, 2)));
		setThrowNumber(Integer.parseInt(readParameter(root, 3)));
		setMade(TFreeThrowMade.values()[Integer.parseInt(readParameter(root, 4))]);
	}
	
	@Override
	public TActionFactory.TActionType getActionType() 
	{
		return TActionFactory.TActionType.FreeThrow;
	}

	public boolean equals(Object o)
	{
		boolean result = super.equals(o);
		if (result)
		{
			TFreeThrowAction that = (TFreeThrowAction) o;
			result &= (throwsLeft == that.getThrowsLeft());
			result &= (throwNumber == that.getThrowNumber());
			result &= (made == that.getMade());
		}
		
		return result;
	}

	
	TFreeThrowAction() {
		super();
	}

	public int getThrowsLeft() {
		return throwsLeft;
	}

	public void setThrowsLeft(int throwsLeft) {
		this.throwsLeft = throwsLeft;
	}

	public int getThrowNumber() {
		return throwNumber;
	}

	public void setThrowNumber(int throwNumber) {
		this.throwNumber = throwNumber;
	}

	public TFreeThrowMade getMade() {
		return made;
	}

	public void setMade(TFreeThrowMade made) {
		this.made = made;
	}
}
