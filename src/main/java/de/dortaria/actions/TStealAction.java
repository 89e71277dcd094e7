/*
 * Records a steal credited to one player of one team, with no data beyond team and player. The
 * database row carries them in log_param_1 and log_param_2 (slots 10 and 11). The XML element
 * carries them as the parameters "Team" and "Player", which loadFromXml reads back by position.
 */
package de.dortaria.actions;

import de.dortaria.beans.TGame;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ResourceBundle;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class TStealAction extends TAction
	{

	TStealAction()
	        {}

	@Override
	public String[] getDescription(TGame game, ResourceBundle rb)
		{
		String[] sdesc = super.getDescription(game, rb);
		sdesc[1] = rb.getString("Steal");
		return sdesc;
		}

	@Override
	public void loadFromDB(ResultSet rs) throws SQLException
		{
		super.loadFromDB(rs);
		setTeam(rs.getInt("log_param_1"));
		setPlayer(rs.getInt("log_param_2"));
		}

	@Override
	public void saveToDB(PreparedStatement ps) throws SQLException
		{
		super.saveToDB(ps);
		ps.setString(9, "steal");
		ps.setInt(10, getTeam());
		ps.setInt(11, getPlayer());
		// The remaining slots are bound to SQL NULL: a PreparedStatement keeps earlier bound
		// values, and every parameter must be bound before it runs.
		ps.setString(12, null);
		ps.setString(13, null);
		ps.setString(14, null);
		ps.setString(15, null);
		ps.setString(16, null);
		}

	@Override
	public Element saveToXml(Document ownerDocument)
		{
		Element elem = super.saveToXml(ownerDocument);
		elem.setAttribute("ShortName", "steal");
		elem.setAttribute("NParameters", "2");
		// The order in which these are appended fixes their positions: loadFromXml reads team as
		// parameter 0 and player as parameter 1.
		elem.appendChild(createParamNode(ownerDocument, "Team", String.valueOf(getTeam())));
		elem.appendChild(createParamNode(ownerDocument, "Player", String.valueOf(getPlayer())));
		return elem;
		}
        
        @Override
        public void loadFromXml(Element elem)
                {
                super.loadFromXml(elem);
                setTeam(Integer.parseInt(readParameter(elem, 0)));
                setPlayer(Integer.parseInt(readParameter(elem, 1)));
                }

	@Override
	public TActionFactory.TActionType getActionType()
		{
		return TActionFactory.TActionType.Steal;
		}

	}
