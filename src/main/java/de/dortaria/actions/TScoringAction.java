/*
 * Base for scoring actions. It adds three derived flags to a team and player: fast break, second
 * chance and from turnover. analyze sets the flags by scanning the game's earlier actions. The
 * flags are then stored as one bit mask (1, 2, 4) in log_param_7, in statement slot 16 and in an
 * AddFlags XML parameter, and getDescription renders each set flag into slot 5.
 */
package de.dortaria.actions;

import de.dortaria.beans.TConfiguration;
import de.dortaria.beans.TGame;
import de.dortaria.netcasting.Utils;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ResourceBundle;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

public abstract class TScoringAction extends TAction 
{
	private boolean fastBreak;
	private boolean secondChance;
	private boolean fromTurnover;

	public void loadFromDB(ResultSet rs) throws SQLException 
	{
		super.loadFromDB(rs);
		try {
			// A failure while reading the column is ignored, leaving the flags at their current
			// values.
			int flags = rs.getInt("log_param_7");
			setFastBreak( (flags & 1) != 0 );
			setSecondChance( (flags & 2) != 0 );
			setFromTurnover( (flags & 4) != 0 );
		}
		catch(Exception ex) {
		}
	}

	public void saveToDB(PreparedStatement ps) throws SQLException 
	{
		super.saveToDB(ps);
		// Bits add up, so a fast break from a turnover stores 1 + 4 = 5.
		int flags = 0; 
		if (isFastBreak())
			flags |= 1;
		if (isSecondChance())
			flags |= 2;
		if (isFromTurnover())
			flags |= 4;
		
		ps.setInt(16, flags);	
	}

	public Element saveToXml(Document doc) 
	{
		Element el = super.saveToXml(doc);

		el.appendChild(createParamNode(doc, "Team", String.valueOf(getTeam())));
		el.appendChild(createParamNode(doc, "Player", String.valueOf(getPlayer())));
		
		int flags = 0; 
		if (isFastBreak())
			flags |= 1;
		if (isSecondChance())
			flags |= 2;
		if (isFromTurnover())
			flags |= 4;
		// Written last; TFreeThrowAction relies on this by inserting its own parameters just
		// before this node.
		el.appendChild(createParamNode(doc, "AddFlags", String.valueOf(flags)));
		
		return el;
	}

	public void loadFromXml(Element root) 
	{
		super.loadFromXml(root);
		
		setTeam(Integer.parseInt(readParameter(root, 0)));
		setPlayer(Integer.parseInt(readParameter(root, 1)));
		
		// AddFlags is found by its Name attribute rather than by index, so subclasses may place
		// parameters before it. A missing or unparsable element leaves the flags unchanged.
		for(int i=0; i<root.getChildNodes().getLength(); i++)
		{
			Node n = root.getChildNodes().item(i);
			if(n.getNodeType() == Node.ELEMENT_NODE)
			{
				try
				{
					Element el = (Element)n;
					if("AddFlags".equals(el.getAttribute("Name")))
					{
						int flags = Integer.parseInt(el.getAttribute("Data"));
						setFastBreak( (flags & 1) != 0 );
						setSecondChance( (flags & 2) != 0 );
						setFromTurnover( (flags & 4) != 0 );
					}
				} 
				catch (Exception ex)
				{
				}
			}
		}
	}

	@Override
	public String[] getDescription(TGame game, ResourceBundle res) 
	{
		String desc[] = super.getDescription(game, res);
		// Slot 5 is reset, then gets one masked phrase per set flag, in the order fast break,
		// second chance, from turnover.
		desc[5] = "";
		String shot = res.getString("Mask.Shot1");
		if (isFastBreak())
			desc[5] += replacePlaceholder(shot, "a", res.getString("FastBreak"));
		
		if (isSecondChance())
			desc[5] += replacePlaceholder(shot, "a", res.getString("SecondChance"));
		
		if (isFromTurnover())
			desc[5] += replacePlaceholder(shot, "a", res.getString("FromTurnover"));
		
		return desc;
	}

	public void analyze(TGame game)
	{		
		// Flags are cleared first, so re-analysis never keeps stale results. Each scan below walks
		// the game's actions from newest to oldest.
		setFastBreak(false);
		setSecondChance(false);
		setFromTurnover(false);
		
		TConfiguration cfg = TConfiguration.getInstance();
		
		// Fast-break
		boolean fb = false;
		
		for(int i=game.getActions().size()-1; i>=0; i--) 
		{
			TAction act = game.getActions().get(i);
			// The scan stops at anything older than the configured fast_break seconds, at a
			// quarter, timeout or substitution, or at any foul that is not a shooting foul. For
			// example, with fast_break at 8, an opponent shot 6 seconds earlier marks a fast
			// break, while one 9 seconds earlier is never reached.
			if (	(Utils.dateToSecs(getGameTime()) - Utils.dateToSecs(act.getGameTime())) > cfg.getInt("fast_break") || 
					act.getActionType() == TActionFactory.TActionType.Quarter || 
					act.getActionType() == TActionFactory.TActionType.Timeout ||
					act.getActionType() == TActionFactory.TActionType.Substitution ||
					( (act.getActionType() == TActionFactory.TActionType.Foul) && (((TFoulAction)act).getKind() != TFoulAction.TFoulKind.Shooting) )
		    ) break;
			
			if ((act.getTeam() != this.getTeam()) && (act.getActionType() == TActionFactory.TActionType.Foul) && (((TFoulAction)act).getKind() == TFoulAction.TFoulKind.Shooting))
			{
				// An opposing shooting foul ends the scan when that team has more than 4 team
				// fouls; with 4 or fewer, the scan continues past it.
				if (((act.getTeam() == 1) ? game.getTeam1() : game.getTeam2()).getTeamFouls() > 4)
					break;
			}
			
			else if (	act.getTeam() != this.getTeam() && 
						(act.getActionType() == TActionFactory.TActionType.Shot || act.getActionType() == TActionFactory.TActionType.FreeThrow || act.getActionType() == TActionFactory.TActionType.Turnover)
			) fb = true;
			
			// Own-team actions that pass the stop test, such as a rebound, neither stop the scan
			// nor mark a fast break.
			if (fb)	
			{
				setFastBreak(true);
				break;
			}						
		}
		
		// Second chance
		for(int i=game.getActions().size()-1; i>=0; i--) 
		{
			TAction act = game.getActions().get(i);			
			
			// Within 48 seconds and before any quarter action, the scan passes only own rebounds,
			// shots, substitutions and timeouts, and opposing fouls, substitutions and timeouts.
			// An own offensive rebound among these marks a second chance.
			if (	(Utils.dateToSecs(getGameTime()) - Utils.dateToSecs(act.getGameTime())) > 48 || 
					act.getActionType() == TActionFactory.TActionType.Quarter || 
					(
							(	act.getTeam() == this.getTeam() && 
								act.getActionType() != TActionFactory.TActionType.Rebound &&
								act.getActionType() != TActionFactory.TActionType.Substitution &&
								act.getActionType() != TActionFactory.TActionType.Timeout &&
								act.getActionType() != TActionFactory.TActionType.Shot) || 
							(	act.getTeam() != this.getTeam() && 
								act.getActionType() != TActionFactory.TActionType.Foul &&
								act.getActionType() != TActionFactory.TActionType.Substitution &&
								act.getActionType() != TActionFactory.TActionType.Timeout)
					)
			) break;
			
			if (act.getTeam() == this.getTeam() && act.getActionType() == TActionFactory.TActionType.Rebound && ((TReboundAction)act).getType() == TReboundAction.TReboundType.Offensive)
			{
				setSecondChance(true);
				break;
			}				
		}
		
		// From turn-over
		for(int i=game.getActions().size()-1; i>=0; i--) 
		{
			TAction act = game.getActions().get(i);			
			// Besides the 48-second and quarter limits, the scan stops at any shot by either team,
			// at an own foul, or at an opposing action other than a foul, substitution, timeout or
			// turnover. An opposing turnover reached first marks the score as from a turnover.
			if (	(Utils.dateToSecs(getGameTime()) - Utils.dateToSecs(act.getGameTime())) > 48 || 
					act.getActionType() == TActionFactory.TActionType.Quarter || 
					act.getActionType() == TActionFactory.TActionType.Shot || 
					(act.getTeam() == this.getTeam() && act.getActionType() == TActionFactory.TActionType.Foul) ||
					(
							(act.getTeam() != this.getTeam() && 
							act.getActionType() != TActionFactory.TActionType.Foul && 
							act.getActionType() != TActionFactory.TActionType.Substitution &&
							act.getActionType() != TActionFactory.TActionType.Timeout &&							
							act.getActionType() != TActionFactory.TActionType.Turnover)
					)
			) break;
			
			if (act.getTeam() != this.getTeam() && act.getActionType() == TActionFactory.TActionType.Turnover)
			{
				setFromTurnover(true);
				break;
			}				
		}
	}
	
	public boolean equals(Object o)
	{
		boolean result = super.equals(o);
		if (result)
		{
			TScoringAction that = (TScoringAction) o;
			result &= (fastBreak == that.isFastBreak());
			result &= (fromTurnover == that.isFromTurnover());
			result &= (secondChance == that.isSecondChance());
		}
		
		return result;
	}
	
	TScoringAction() {
		super();
	}

	public boolean isFastBreak() {
		return fastBreak;
	}

	public void setFastBreak(boolean fastBreak) {
		this.fastBreak = fastBreak;
	}

	public boolean isSecondChance() {
		return secondChance;
	}

	public void setSecondChance(boolean secondChance) {
		this.secondChance = secondChance;
	}

	public boolean isFromTurnover() {
		return fromTurnover;
	}

	public void setFromTurnover(boolean fromTurnover) {
		this.fromTurnover = fromTurnover;
	}
}
