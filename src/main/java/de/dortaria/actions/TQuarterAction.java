/*
 * Represents a quarter or game boundary in the action log. It is stored as a quarter number and a
 * boundary-type ordinal in the database and in XML, and is also turned into display text.
 * TScoringAction.analyze stops its backward scans at any such action.
 */
package de.dortaria.actions;

import de.dortaria.beans.TGame;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ResourceBundle;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class TQuarterAction extends TAction 
{
	/**
	 * Stored by ordinal, so the constant order must stay fixed for saved rows and XML to load
	 * correctly.
	 */
	public enum TQuarterType { StartQuarter, EndQuarter, EndGame, StartGame };
	
	private TQuarterType type;

	public String[] getDescription(TGame game, ResourceBundle res) 
	{
		String desc[] = super.getDescription(game, res);
		
		// Quarter boundaries fill a mask with the localized type and the quarter number. Game
		// boundaries show only the upper-cased localized type. A null type matches neither branch
		// and leaves slot 1 as the base class set it.
		if (getType() == TQuarterType.StartQuarter || getType() == TQuarterType.EndQuarter)
		{
			String mask = res.getString("Mask.Quarter");
			mask = replacePlaceholder(mask, "a", res.getString(getType().toString()));
			mask = replacePlaceholder(mask, "q", String.valueOf(getQuarter()));
			desc[1] = mask;
		}
		else if (getType() == TQuarterType.StartGame || getType() == TQuarterType.EndGame)
			desc[1] = res.getString(getType().toString()).toUpperCase();		
		
		return desc;
	}

	public void loadFromDB(ResultSet rs) throws SQLException 
	{
		super.loadFromDB(rs);
		
		setQuarter(rs.getInt("log_param_1"));
		setType(TQuarterAction.TQuarterType.values()[rs.getInt("log_param_2")]);
	}

	public void saveToDB(PreparedStatement ps) throws SQLException 
	{
		super.saveToDB(ps);
		// Only two values are used; slots 12 to 16 are sent as null.
		ps.setString(9, "quarter");
		ps.setInt(10, getQuarter());
		ps.setInt(11, getType().ordinal());
		ps.setString(12, null);
		ps.setString(13, null);
		ps.setString(14, null);
		ps.setString(15, null);
		ps.setString(16, null);
	}

	public Element saveToXml(Document doc) 
	{
		Element root = super.saveToXml(doc);
		root.setAttribute("ShortName", "quarter");
		root.setAttribute("NParameters", "2");
		
		root.appendChild(createParamNode(doc, "Quarter", String.valueOf(getQuarter())));
		root.appendChild(createParamNode(doc, "Type", String.valueOf(getType().ordinal())));
		
		return root;
	}

	public void loadFromXml(Element root) 
	{
		super.loadFromXml(root);
		
		setQuarter(Integer.parseInt(readParameter(root, 0)));
		setType(TQuarterAction.TQuarterType.values()[Integer.parseInt(readParameter(root, 1))]);
	}

	@Override
	public TActionFactory.TActionType getActionType() 
	{
		return TActionFactory.TActionType.Quarter;
	}

	public boolean equals(Object o)
	{
		boolean result = super.equals(o);
		if (result)
		{
			TQuarterAction that = (TQuarterAction) o;
			// Of this class's own data, only the type is compared here.
			result &= (getType() == that.getType());
		}
		
		return result;
	}
	
	TQuarterAction() {
	}

	public TQuarterType getType() {
		return type;
	}

	public void setType(TQuarterType type) {
		this.type = type;
	}

}
