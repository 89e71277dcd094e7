/*
 * Records a timeout, and team is the only value it stores. The team goes to log_param_1 (slot 10)
 * and to XML parameter 0. getDescription treats team 0 as a timeout not taken by either team and
 * labels it "Commercial".
 */
package de.dortaria.actions;

import de.dortaria.beans.TGame;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ResourceBundle;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class TTimeoutAction extends TAction
	{

	TTimeoutAction()
	        {}

	@Override
	public String[] getDescription(TGame game, ResourceBundle rb)
		{
		String[] sdesc = super.getDescription(game, rb);
		String toh_mask = rb.getString("Mask.Timeout");
		// Team 0: a becomes "Timeout" and T becomes "Commercial". Any other team: T becomes
		// "Timeout" and a is emptied. Both cases use the "Mask.Timeout" template.
		if (getTeam() == 0)
			sdesc[1] = replacePlaceholder(replacePlaceholder(toh_mask, "a", rb.getString("Timeout")), "T", rb.getString("Commercial"));
		else
			sdesc[1] = replacePlaceholder(replacePlaceholder(toh_mask, "T", rb.getString("Timeout")), "a", "");
		return sdesc;
		}

	@Override
	public void loadFromDB(ResultSet rs) throws SQLException
		{
		super.loadFromDB(rs);
		setTeam(rs.getInt("log_param_1"));
		}

	@Override
	public void saveToDB(PreparedStatement ps) throws SQLException
		{
		super.saveToDB(ps);
		ps.setString(9, "timeout");
		ps.setInt(10, getTeam());
		// Unused slots are bound to SQL NULL, because every parameter of the shared statement must
		// be bound and earlier values would otherwise stay in place.
		ps.setString(11, null);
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
		elem.setAttribute("ShortName", "timeout");
		elem.setAttribute("NParameters", "1");
		// The only parameter, so loadFromXml reads the team at index 0.
		elem.appendChild(createParamNode(ownerDocument, "Team", String.valueOf(getTeam())));
		return elem;
		}
        
        @Override
        public void loadFromXml(Element elem)
                {
                super.loadFromXml(elem);
                setTeam(Integer.parseInt(readParameter(elem, 0)));
                }

	@Override
	public TActionFactory.TActionType getActionType()
		{
		return TActionFactory.TActionType.Timeout;
		}

	}
