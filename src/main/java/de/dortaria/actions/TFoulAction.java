/*
 * Represents a foul in a game's action log and converts it between a result-set row, an insert
 * statement, XML parameters and localized display text. Each format carries six values in the same
 * order: team, fouling player, type, fouled player, kind and shots awarded. The two enums are
 * stored as ordinals. TScoringAction.analyze reads the kind of earlier fouls when it decides on
 * fast breaks.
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

public class TFoulAction extends TAction 
{
	/**
	 * Stored by ordinal, so reordering the constants changes the meaning of saved rows and XML.
	 */
	public enum TFoulType { Personal, Technical, Unsportsmanlike, Disqualifying };
	public enum TFoulKind { NonShooting, Shooting, Offensive };
		
	private TFoulType type;
	private int playerReceived;
	private TFoulKind kind;
	private int shotsAwarded;
	
	public String[] getDescription(TGame game, ResourceBundle res) 
	{
		String desc[] = super.getDescription(game, res);
		
		String mask = res.getString("Mask.Foul");		
		mask = replacePlaceholder(mask, "t", (getType() != null) ? res.getString(getType().toString()) : "");
		desc[1] = replacePlaceholder(mask, "a", res.getString("Foul"));
		// Kind text appears only for personal fouls whose kind is not NonShooting; every other
		// case blanks the placeholder.
		if ((getType() == TFoulAction.TFoulType.Personal) && (getKind() != TFoulAction.TFoulKind.NonShooting))
			desc[1] = replacePlaceholder(desc[1], "k", (getKind() != null) ? res.getString(getKind().toString()) : "");
		else
			desc[1] = replacePlaceholder(desc[1], "k", "");
		
		// Extra-info
		if (getPlayerReceived() > 0)
		{
			mask = replacePlaceholder(res.getString("Mask.Foul1"), "T", res.getString("FoulDrawn"));

			String pl = null;  
			// Without a game, the raw player number is shown instead of a resolved player.
			if (game != null)
			{
				TPlayer pfrom = game.findPlayer(getTeam(), getPlayer());
				if (pfrom != null)
				{
					// Teams are numbered 1 and 2, so 3 minus the fouler's team gives the other
					// side: a foul by team 2 looks up the fouled player in team 1. If either
					// lookup fails, pl stays null and slot 5 is left unset.
					TPlayer p = game.findPlayer(3 - pfrom.getTeam(), getPlayerReceived());
					if (p != null) 
						pl = p.toString();
				}
			}
			else
				pl = String.valueOf(getPlayerReceived());
			if (pl != null)
				desc[5] = replacePlaceholder(mask, "p", pl);
		}
		
		if (getShotsAwarded() > 0)
		{
			// Appends to the fouled-player text with a comma only when that text is non-empty, so
			// a fouled player plus 2 shots reads as the player text, a comma, then the shots text.
			if ((desc[5] != null) && (desc[5].length() > 0))
				desc[5] += ", ";
			else
				desc[5] = "";
			
			mask = replacePlaceholder(res.getString("Mask.Foul2"), "T", res.getString("Awarded"));
			mask = replacePlaceholder(mask, "n", String.valueOf(getShotsAwarded()));
			desc[5] += mask;
		}
			
		return desc;
	}

	public void loadFromDB(ResultSet rs) throws SQLException 
	{
		super.loadFromDB(rs);
		
		setTeam(rs.getInt("log_param_1"));
		setPlayer(rs.getInt("log_param_2"));
		// An ordinal outside the enum's range throws ArrayIndexOutOfBoundsException, as it does
		// for the kind below and in loadFromXml.
		setType(TFoulAction.TFoulType.values()[rs.getInt("log_param_3")]);
		setPlayerReceived(rs.getInt("log_param_4"));
		setKind(TFoulAction.TFoulKind.values()[rs.getInt("log_param_5")]);
		setShotsAwarded(rs.getInt("log_param_6"));
	}

	public void saveToDB(PreparedStatement ps) throws SQLException 
	{
		super.saveToDB(ps);
		// Slot 9 holds the short name and slots 10 to 15 hold the six values; slot 16 is null.
		// Type and kind must be set, or ordinal() throws.
		ps.setString(9, "foul");
		ps.setInt(10, getTeam());
		ps.setInt(11, getPlayer());
		ps.setInt(12, getType().ordinal());
		ps.setInt(13, getPlayerReceived());
		ps.setInt(14, getKind().ordinal());
		ps.setInt(15, getShotsAwarded());
		ps.setString(16, null);
	}

	public Element saveToXml(Document doc) 
	{
		Element root = super.saveToXml(doc);
		root.setAttribute("ShortName", "foul");
		root.setAttribute("NParameters", "6");
		
		// loadFromXml reads these back by index 0 to 5 in this order, so the two methods must
		// change together.
		root.appendChild(createParamNode(doc, "Team", String.valueOf(getTeam())));
		root.appendChild(createParamNode(doc, "Player", String.valueOf(getPlayer())));
		root.appendChild(createParamNode(doc, "Type", String.valueOf(getType().ordinal())));
		root.appendChild(createParamNode(doc, "Fouled on", String.valueOf(getPlayerReceived())));
		root.appendChild(createParamNode(doc, "Type of personal", String.valueOf(getKind().ordinal())));
		root.appendChild(createParamNode(doc, "Shots to make", String.valueOf(getShotsAwarded())));
		
		return root;
	}

	public void loadFromXml(Element root) 
	{
		super.loadFromXml(root);		
		setTeam(Integer.parseInt(readParameter(root, 0)));
		setPlayer(Integer.parseInt(readParameter(root, 1)));
		setType(TFoulType.values()[Integer.parseInt(readParameter(root, 2))]);
		setPlayerReceived(Integer.parseInt(readParameter(root, 3)));
		setKind(TFoulKind.values()[Integer.parseInt(readParameter(root, 4))]);
		setShotsAwarded(Integer.parseInt(readParameter(root, 5)));
	}
	
	@Override
	public TActionFactory.TActionType getActionType() 
	{
		return TActionFactory.TActionType.Foul;
	}
	
	public boolean equals(Object o)
	{
		boolean result = super.equals(o);
		if (result)
		{
			TFoulAction that = (TFoulAction) o;
			result &= (type == that.getType());
			result &= (playerReceived == that.getPlayerReceived());
			result &= (kind == that.getKind());
			result &= (shotsAwarded == that.getShotsAwarded());
		}
		
		return result;
	}
	
	/**
	 * Package-private, so instances are created only from inside de.dortaria.actions.
	 */
	TFoulAction() 
	{
		super();
	}

	public TFoulType getType() {
		return type;
	}

	public void setType(TFoulType type) {
		this.type = type;
	}

	public int getPlayerReceived() {
		return playerReceived;
	}

	public void setPlayerReceived(int playerReceived) {
		this.playerReceived = playerReceived;
	}

	public TFoulKind getKind() {
		return kind;
	}

	public void setKind(TFoulKind kind) {
		this.kind = kind;
	}

	public int getShotsAwarded() {
		return shotsAwarded;
	}

	public void setShotsAwarded(int shotsAwarded) {
		this.shotsAwarded = shotsAwarded;
	}
}
