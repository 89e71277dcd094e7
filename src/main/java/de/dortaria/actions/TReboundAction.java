/*
 * Represents a rebound by a team and player, offensive or defensive, and converts it between a
 * database row, an insert statement, XML parameters and a localized line of text.
 * TScoringAction.analyze looks for the scoring team's offensive rebounds to mark a second-chance
 * score.
 */
package de.dortaria.actions;

import de.dortaria.beans.TGame;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ResourceBundle;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class TReboundAction extends TAction 
{	
	/**
	 * Stored by ordinal: Offensive is 0 and Defensive is 1 in saved rows and XML.
	 */
	public enum TReboundType { Offensive, Defensive };

	private TReboundType type;

	public String[] getDescription(TGame game, ResourceBundle res)
	{
		String desc[] = super.getDescription(game, res);
	
		String mask = res.getString("Mask.Rebound");
		mask = replacePlaceholder(mask, "a", res.getString("Rebound"));
		// A null type leaves the type placeholder blank instead of looking up a resource.
		desc[1] = replacePlaceholder(mask, "t", (getType() != null) ? res.getString(getType().toString()) : "");
		
		return desc; 
	}

	public void loadFromDB(ResultSet rs) throws SQLException 
	{
		super.loadFromDB(rs);
		setTeam(rs.getInt("log_param_1"));
		setPlayer(rs.getInt("log_param_2"));
		setType(TReboundAction.TReboundType.values()[rs.getInt("log_param_3")]);
	}

	public void saveToDB(PreparedStatement ps) throws SQLException 
	{
		super.saveToDB(ps);
		// Slots 10 to 12 carry team, player and type ordinal, and slots 13 to 16 are null; a null
		// type makes ordinal() throw.
		ps.setString(9, "reb");
		ps.setInt(10, getTeam());
		ps.setInt(11, getPlayer());
		ps.setInt(12, getType().ordinal());
		ps.setString(13, null);
		ps.setString(14, null);
		ps.setString(15, null);
		ps.setString(16, null);
	}

	public Element saveToXml(Document doc) 
	{
		Element root = super.saveToXml(doc);
		
		root.setAttribute("ShortName", "reb");
		root.setAttribute("NParameters", "3");
		
		// loadFromXml reads these back by index 0 to 2, so the order here must match.
		root.appendChild(createParamNode(doc, "Team", String.valueOf(getTeam())));
		root.appendChild(createParamNode(doc, "Player", String.valueOf(getPlayer())));
		root.appendChild(createParamNode(doc, "Type", String.valueOf(getType().ordinal())));
		
		return root;
	}

	public void loadFromXml(Element root) 
	{
		super.loadFromXml(root);
		
		setTeam(Integer.parseInt(readParameter(root, 0)));
		setPlayer(Integer.parseInt(readParameter(root, 1)));
		setType(TReboundAction.TReboundType.values()[Integer.parseInt(readParameter(root, 2))]);
	}
	
	@Override
	public TActionFactory.TActionType getActionType() 
	{
		return TActionFactory.TActionType.Rebound;
	} 

	public boolean equals(Object o)
	{
		boolean result = super.equals(o);
		if (result)
		{
			TReboundAction that = (TReboundAction) o;
			result &= (type == that.getType());
		}
		
		return result;
	}
	
	TReboundAction()
	{
		super();
	}

	public TReboundType getType() {
		return type;
	}

	public void setType(TReboundType type) {
		this.type = type;
	}
}
