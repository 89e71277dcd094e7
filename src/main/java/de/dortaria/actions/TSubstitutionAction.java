/*
 * Records a substitution within one team. The inherited player field holds the player going out,
 * and playerIn holds the player coming in. Team, outgoing player and incoming player are stored in
 * that order, both in the database (log_param_1 to 3, slots 10 to 12) and in XML (parameters 0 to
 * 2). getDescription resolves both player numbers through the game when one is given.
 */
package de.dortaria.actions;

import de.dortaria.beans.TGame;
import de.dortaria.beans.TPlayer;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ResourceBundle;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class TSubstitutionAction extends TAction
	{

	private int	playerIn;

	TSubstitutionAction()
	        {}

	@Override
	public String[] getDescription(TGame game, ResourceBundle rb)
		{
		String[] sdesc = super.getDescription(game, rb);
		sdesc[1] = rb.getString("Substitution");
		String subst_str = rb.getString("Mask.Substitution");
		// With a game, both players are looked up in the same team, and a player who is not found
		// leaves an empty slot. Without a game, only the incoming number is shown, and only when
		// it is above 0. Slot 4 then keeps whatever the superclass set.
		if (game != null)
			{
			TPlayer p = game.findPlayer(getTeam(), getPlayer());
			if (p != null)
				{
				// Fills the "Mask.Substitution" template: p gets the player's text and T the
				// localized "Out". Slot 5 below uses the same template with "In".
				sdesc[4] = replacePlaceholder(subst_str, "p", p.toString());
				sdesc[4] = replacePlaceholder(sdesc[4], "T", rb.getString("Out"));
				}
			else
				sdesc[4] = "";
			p = game.findPlayer(getTeam(), getPlayerIn());
			if (p != null)
				{
				sdesc[5] = replacePlaceholder(subst_str, "p", p.toString());
				sdesc[5] = replacePlaceholder(sdesc[5], "T", rb.getString("In"));
				}
			else
				sdesc[5] = "";
			}
		else if (getPlayerIn() > 0)
			sdesc[5] = String.valueOf(getPlayerIn());
		return sdesc;
		}

	@Override
	public void loadFromDB(ResultSet rs) throws SQLException
		{
		super.loadFromDB(rs);
		setTeam(rs.getInt("log_param_1"));
		setPlayer(rs.getInt("log_param_2"));
		setPlayerIn(rs.getInt("log_param_3"));
		}

	@Override
	public void saveToDB(PreparedStatement ps) throws SQLException
		{
		super.saveToDB(ps);
		ps.setString(9, "subst");
		ps.setInt(10, getTeam());
		ps.setInt(11, getPlayer());
		// The incoming player's number sits in slot 12, which loadFromDB reads back as
		// log_param_3.
		ps.setInt(12, getPlayerIn());
		ps.setString(13, null);
		ps.setString(14, null);
		ps.setString(15, null);
		ps.setString(16, null);
		}

	@Override
	public Element saveToXml(Document ownerDocument)
		{
		Element elem = super.saveToXml(ownerDocument);
		elem.setAttribute("ShortName", "subst");
		elem.setAttribute("NParameters", "3");
		elem.appendChild(createParamNode(ownerDocument, "Team", String.valueOf(getTeam())));
		elem.appendChild(createParamNode(ownerDocument, "Player Out", String.valueOf(getPlayer())));
		// Appended third, so loadFromXml reads it as parameter 2.
		elem.appendChild(createParamNode(ownerDocument, "Player In", String.valueOf(getPlayerIn())));
		return elem;
		}
        
        @Override
        public void loadFromXml(Element elem)
                {
                super.loadFromXml(elem);
                setTeam(Integer.parseInt(readParameter(elem, 0)));
                setPlayer(Integer.parseInt(readParameter(elem, 1)));
                setPlayerIn(Integer.parseInt(readParameter(elem, 2)));
                }

	@Override
	public TActionFactory.TActionType getActionType()
		{
		return TActionFactory.TActionType.Substitution;
		}

	@Override
	public boolean equals(Object obj)
		{
		boolean ret = super.equals(obj);
		if (ret)
			{
			TSubstitutionAction sa = (TSubstitutionAction)obj;
			// Two substitutions are equal only if super.equals holds and the incoming player is
			// also the same.
			ret = playerIn == sa.getPlayerIn();
			}	
		return ret;
		}

	public int getPlayerIn()
		{
		return playerIn;
		}

	public void setPlayerIn(int Inplayer)
		{
		playerIn = Inplayer;
		}
	}
