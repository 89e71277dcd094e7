/*
 * Records a turnover by a team's player and classifies it with a TTurnoverType. Team, player and
 * the type's ordinal are stored in that order, in log_param_1 to 3 and slots 10 to 12, and as XML
 * parameters 0 to 2. getDescription shows the localized type name in slot 5, and equals adds the
 * type to the superclass comparison.
 */
package de.dortaria.actions;

import de.dortaria.beans.TGame;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ResourceBundle;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class TTurnoverAction extends TAction
	{

	/**
	 * Stored by ordinal, from OutOfBounds 0 to Other 10. Reordering or inserting constants changes
	 * the meaning of stored rows and XML.
	 */
	public enum TTurnoverType
		{
		OutOfBounds,
		Travelling,
		BadPass,
		BallHandling,
		Secs3,
		Secs5,
		Secs8,
		Secs24,
		BackCourt,
		OffensiveFoul,
		Other
		}

	private TTurnoverType type;

	TTurnoverAction()
	        {}

	@Override
	public String[] getDescription(TGame game, ResourceBundle rb)
		{
		String[] sdesc = super.getDescription(game, rb);
		sdesc[1] = rb.getString("Turnover");
		// Replaces slot 5 entirely rather than adding to the superclass text. A null type gives an
		// empty string.
		sdesc[5] = getType() != null ? rb.getString(getType().toString()) : "";
		return sdesc;
		}

	@Override
	public void loadFromDB(ResultSet rs) throws SQLException
		{
		super.loadFromDB(rs);
		setTeam(rs.getInt("log_param_1"));
		setPlayer(rs.getInt("log_param_2"));
		// A stored number outside 0 to 10 throws ArrayIndexOutOfBoundsException during loading.
		setType(TTurnoverAction.TTurnoverType.values()[rs.getInt("log_param_3")]);
		}

	@Override
	public void saveToDB(PreparedStatement ps) throws SQLException
		{
		super.saveToDB(ps);
		ps.setString(9, "turnover");
		ps.setInt(10, getTeam());
		ps.setInt(11, getPlayer());
		// type must be set before saving, because ordinal() on null throws NullPointerException.
		ps.setInt(12, getType().ordinal());
		ps.setString(13, null);
		ps.setString(14, null);
		ps.setString(15, null);
		ps.setString(16, null);
		}

	@Override
	public Element saveToXml(Document ownerDocument)
		{
		Element elem = super.saveToXml(ownerDocument);
		elem.setAttribute("ShortName", "turnover");
		elem.setAttribute("NParameters", "3");
		elem.appendChild(createParamNode(ownerDocument, "Team", String.valueOf(getTeam())));
		elem.appendChild(createParamNode(ownerDocument, "Player", String.valueOf(getPlayer())));
		elem.appendChild(createParamNode(ownerDocument, "Type", String.valueOf(getType().ordinal())));
		return elem;
		}
        
        @Override
        public void loadFromXml(Element elem)
                {
                super.loadFromXml(elem);
                setTeam(Integer.parseInt(readParameter(elem, 0)));
                setPlayer(Integer.parseInt(readParameter(elem, 1)));
                // Parameter 2 must hold an integer ordinal: non-numeric text throws
                // NumberFormatException.
                setType(TTurnoverAction.TTurnoverType.values()[Integer.parseInt(readParameter(elem, 2))]);
                }

	@Override
	public TActionFactory.TActionType getActionType()
		{
		return TActionFactory.TActionType.Turnover;
		}

	@Override
	public boolean equals(Object obj)
		{
		boolean ret = super.equals(obj);
		if (ret)
			{
			TTurnoverAction ta = (TTurnoverAction)obj;
			// Enum constants are singletons, so == compares the turnover types correctly, and two
			// null types also count as equal.
			ret = type == ta.getType();
			}
		return ret;
		}

	public TTurnoverType getType()
		{
		return type;
		}

	public void setType(TTurnoverType type)
		{
		this.type = type;
		}

	}
