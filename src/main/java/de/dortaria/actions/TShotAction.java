/*
 * Records one shot in a game log, adding court coordinates, outcome, shot kind and point value to
 * the scoring data handled by the superclass. The same fields move through three paths: a database
 * row (loadFromDB reads log_param_1 to log_param_6, saveToDB binds slots 9 to 15), an XML element
 * (saveToXml and loadFromXml), and the localized text built by getDescription. Both enums are
 * stored by their ordinal, so the order of their constants is part of the stored format.
 * Coordinates travel as a single "x+y" string.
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

public class TShotAction extends TScoringAction
	{

	/**
	 * Persisted as the ordinal (Made 0, Missed 1, Blocked 2). Loading indexes values() directly,
	 * so a number outside 0 to 2 throws ArrayIndexOutOfBoundsException.
	 */
	public enum TShotMade
		{
		Made,
		Missed,
		Blocked
		}

	/**
	 * Persisted as the ordinal, from JumpShot 0 to PutBack 7. Inserting or reordering constants
	 * changes the meaning of rows and XML that are already stored.
	 */
	public enum TShotType
		{
		JumpShot,
		LayUp,
		Dunk,
		TipIn,
		AlleyOop,
		DrivingLayUp,
		HookShot,
		PutBack
		}

	private int			coordX;
	private int			coordY;
	private TShotMade	made;
	private TShotType	type;
	private int			points;
        private boolean         missedPutback;
        private boolean         plusone;

	TShotAction()
	        {}

	@Override
	public String[] getDescription(TGame game, ResourceBundle rb)
		{
		String[] sdesc = super.getDescription(game, rb);
		// Fills the "Mask.Shot" template: p gets the point count, pp the localized "Points", a the
		// localized "Shot", and t the localized outcome, or an empty string when made is null.
		sdesc[1] = replacePlaceholder(replacePlaceholder(replacePlaceholder(replacePlaceholder(rb.getString("Mask.Shot"), "p", String.valueOf(getPoints())), "pp", rb.getString("Points")), "a", rb.getString("Shot")), "t", getMade() != null ? rb.getString(getMade().toString()) : "");
		// Puts the localized shot kind in front of the text the superclass left in slot 5, leaving
		// the superclass text intact.
		sdesc[5] = (getType() != null ? rb.getString(getType().toString()) : "") + sdesc [5];
		return sdesc;
		}

	@Override
	public void loadFromDB(ResultSet rs) throws SQLException
		{
		super.loadFromDB(rs);
		setTeam(rs.getInt("log_param_1"));
		setPlayer(rs.getInt("log_param_2"));
		try
			{
			// "12+7" gives x = 12 and y = 7. A null column, a missing "+" or non-numeric text ends
			// in the catch block, which sets both coordinates to 0.
			String[] nums = rs.getString("log_param_3").split("\\+");
			coordX = Integer.parseInt(nums[0]);
			coordY = Integer.parseInt(nums[1]);
			}
		catch (Exception e)
			{
			coordX = 0;
			coordY = 0;
			}
		// Ordinal lookups: a stored number outside the enum's range throws instead of loading.
		setMade(TShotMade.values()[rs.getInt("log_param_4")]);
		setType(TShotType.values()[rs.getInt("log_param_5")]);
		setPoints(rs.getInt("log_param_6"));
		}

	@Override
	public void saveToDB(PreparedStatement ps) throws SQLException
		{
		super.saveToDB(ps);
		ps.setString(9, "shot");
		ps.setInt(10, getTeam());
		ps.setInt(11, getPlayer());
		ps.setString(12, getCoordX() + "+" + getCoordY());
		// made and type must be set before saving, because ordinal() on null throws
		// NullPointerException.
		ps.setInt(13, getMade().ordinal());
		ps.setInt(14, getType().ordinal());
		ps.setInt(15, getPoints());
		}

	@Override
	public Element saveToXml(Document ownerDocument)
		{
		Element elem = super.saveToXml(ownerDocument);
		elem.setAttribute("ShortName", "shot");
		elem.setAttribute("NParameters", "7");
		// the shot parameters go in front of the last child written by the superclass
		Node addFlagsNode = elem.getChildNodes().item(elem.getChildNodes().getLength() - 1);
		// The four values are inserted in this order because loadFromXml reads them back as
		// parameters 2, 3, 4 and 5.
		elem.insertBefore(createParamNode(ownerDocument, "Coordinates", getCoordX() + "+" + getCoordY()), addFlagsNode);
		elem.insertBefore(createParamNode(ownerDocument, "Made", String.valueOf(getMade().ordinal())), addFlagsNode);
		elem.insertBefore(createParamNode(ownerDocument, "Shot type", String.valueOf(getType().ordinal())), addFlagsNode);
		elem.insertBefore(createParamNode(ownerDocument, "Points", String.valueOf(getPoints())), addFlagsNode);
		return elem;
		}

	@Override
	public void loadFromXml(Element elem)
		{
		super.loadFromXml(elem);
		try
			{
			// A missing or malformed coordinate parameter falls back to 0,0, as it does when
			// loading from the database.
			String[] nums = readParameter(elem, 2).split("\\+");
			coordX = Integer.parseInt(nums[0]);
			coordY = Integer.parseInt(nums[1]);
			}
		catch (Exception e)
			{
			coordX = 0;
			coordY = 0;
			}
		setMade(TShotMade.values()[Integer.parseInt(readParameter(elem, 3))]);
		setType(TShotType.values()[Integer.parseInt(readParameter(elem, 4))]);
		setPoints(Integer.parseInt(readParameter(elem, 5)));
		}

	@Override
	public TActionFactory.TActionType getActionType()
		{
		return TActionFactory.TActionType.Shot;
		}

	@Override
	public boolean equals(Object obj)
		{
		// Only super.equals, outcome, shot kind and points decide equality. Coordinates and the
		// two flags do not.
		boolean ret = super.equals(obj);
		if (ret)
			{
			TShotAction sa = (TShotAction) obj;
			ret = made == sa.getMade()
			                && type == sa.getType()
			                && points == sa.getPoints();
			}
		return ret;
		}

	public int getCoordX()
		{
		return coordX;
		}

	public void setCoordX(int CoordX)
		{
		this.coordX = CoordX;
		}

	public int getCoordY()
		{
		return coordY;
		}

	public void setCoordY(int CoordY)
		{
		this.coordY = CoordY;
		}

	public TShotMade getMade()
		{
		return made;
		}

	public void setMade(TShotMade made)
		{
		this.made = made;
		}

	public TShotType getType()
		{
		return type;
		}

	public void setType(TShotType type)
		{
		this.type = type;
		}

	public int getPoints()
		{
		return points;
		}

	public void setPoints(int points)
		{
		this.points = points;
		}

	public boolean isMissedPutback()
		{
		return missedPutback;
		}
	
	public void setMissedPutback(boolean missedPutback)
		{
		this.missedPutback = missedPutback;
		}

	public boolean isPlusone()
		{
		return plusone;
		}

	public void setPlusone(boolean plusone)
		{
		this.plusone = plusone;
		}
	
	}
