/*
 * Lays out and paints a horizontal game timeline: each action becomes a small flag on a pole,
 * placed by its game-clock second and filled with its team's colour, above a minute scale drawn as
 * alternating white and black bars. calculateFlags stores the flag positions in flagPositions
 * whenever the size or the action list changes, and drawTimeline and findActionAt both read that
 * map, so setSize must run before drawing or hit-testing gives useful results. Drawing goes
 * through a painter that must be set first, and actions the video data reports as pinned are
 * outlined in dark red.
 */
package de.dortaria.beans;

import de.dortaria.actions.TAction;
import de.dortaria.actions.TFreeThrowAction;
import de.dortaria.actions.TReboundAction;
import de.dortaria.actions.TShotAction;
import de.dortaria.netcasting.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TTimeline {

	private TGame game;
	private TVideoData videoData;
	private List<TAction> actions;
	/**
	 * Top-left corner of each action's flag in pixels, rebuilt from scratch on every
	 * calculateFlags call.
	 */
	private Map<TAction, TScore> flagPositions;
	private TAction selectedAction;
	/**
	 * Game-clock length in seconds, taken from the game's current time at construction; the scale
	 * spans this plus one spare minute.
	 */
	private int maxSeconds;
	
	private TPainter painter;
	
	private TScore size;	
	public static final int MARGIN = 5;
	public static final TScore FLAG_SIZE = new TScore(20,10);
	public static final int POLE = 25;
	
	/**
	 * Team 1 and team 2 flag colours, split into channels by the constructor.
	 */
	int r1, b1, g1;
	int r2, b2, g2;
	
	public TTimeline(TGame game, TVideoData videoData) {
		this.maxSeconds = Utils.dateToSecs(game.getCurrentTime());
		this.actions = new ArrayList<TAction>();
		this.videoData = videoData;
		this.game = game;
		this.flagPositions = new HashMap<TAction, TScore>();
		this.size = new TScore();
		
		try {
			// The colour string is parsed as a decimal int whose low byte is red, the next green,
			// then blue; e.g. 255 gives r=255, g=0, b=0. Any parse failure falls back to white for
			// team 1 and black for team 2.
			int color = Integer.parseInt(game.getTeam1().getColor());
			this.r1 = color & 0x000000FF;
			this.g1 = (color & 0x0000FF00) >> 8;
			this.b1 = (color & 0x00FF0000) >> 16;
		} catch (Exception e) {
			this.r1 = this.g1 = this.b1 = 255;
		}
		try {
			int color = Integer.parseInt(game.getTeam2().getColor());
			this.r2 = color & 0x000000FF;
			this.g2 = (color & 0x0000FF00) >> 8;
			this.b2 = (color & 0x00FF0000) >> 16;
		} catch (Exception e) {
			this.r2 = this.g2 = this.b2 = 0;
		}
	}

	public void setPainter(TPainter painter) {
		this.painter = painter;
	}

	public void setSize(int width, int height) {
		this.size.x = width;
		this.size.y = height;
		calculateFlags();
	}
	
	public void setSelectedAction(TAction action) {
		this.selectedAction = action;
	}
	
	public void setActions(List<TAction> actions) {
		this.actions = actions;
		calculateFlags();
	}
	
	public void drawTimeline() {
		// Scale shared with getPosForSecond: width minus both margins, spread over maxSeconds plus
		// 60; e.g. width 610 and maxSeconds 2340 give 600/2400 = 0.25 px per second.
		double pixelsPerSecond = 1.0 * (size.x - 2 * MARGIN) / (maxSeconds + 60);
		// The scale's baseline sits at four fifths of the height, and each pole runs from its flag
		// down to it.
		final int height = 4 * size.y / 5;			
		
		painter.setFont("Arial", 7, 2);
		
		// Poles are drawn in a first pass so the flags drawn in the second pass cover them.
		for (TAction action : flagPositions.keySet()) {		
			painter.setLineWidth(action == selectedAction?2:1);
			if(videoData!=null && videoData.isPinned(action)) {
				painter.setForeground(200,0,0);
			}
			else {
				painter.setForeground(0,0,0);
			}
		
			TScore position = flagPositions.get(action);		
			painter.drawLine(position.x, position.y, position.x, height);
		}
		
		for (TAction action : flagPositions.keySet()) {		
			painter.setLineWidth(action == selectedAction?2:1);

			TScore position = flagPositions.get(action);
			
			if(action.getTeam() == 1)
				painter.setBackground(r1, g1, b1);
			else
				painter.setBackground(r2, g2, b2);
			if(videoData!=null && videoData.isPinned(action)) {
				painter.setForeground(200,0,0);
			}
			else {
				painter.setForeground(0,0,0);
			}
			painter.fillRectangle(position.x, position.y, position.x+FLAG_SIZE.x, position.y+FLAG_SIZE.y);
			painter.drawRectangle(position.x, position.y, position.x+FLAG_SIZE.x, position.y+FLAG_SIZE.y);

			// white text on dark team colors
			if( (action.getTeam() == 1 && r1 + g1 + b1 <= 255) ||
				(action.getTeam() == 2 && r2 + g2 + b2 <= 255) )
				painter.setForeground(255, 255, 255);
			else
				painter.setForeground(0, 0, 0);
			
			// Two- or three-letter code per action type; a shot combines its points with M for
			// made and A otherwise, so a made three reads 3PM. Any other type leaves the text
			// empty.
			String text = "";
			switch(action.getActionType())
			{
			case Assist:
				text += "AS"; break;
			case Block:
				text += "BS"; break;
			case Foul:
				text += "PF"; break;
			case FreeThrow:
				text += "FT" + (((TFreeThrowAction)action).getMade() == TFreeThrowAction.TFreeThrowMade.Made?"M":"A"); break;
			case Quarter:
				text += "Q"; break;
			case Rebound:
				text += "R" + (((TReboundAction)action).getType() == TReboundAction.TReboundType.Defensive?"D":"O"); break;
			case Shot:
				text += "" + ((TShotAction)action).getPoints() + "P" +
					(((TShotAction)action).getMade() == TShotAction.TShotMade.Made?"M":"A"); break;
			case Steal:
				text += "ST"; break;
			case Substitution:
				text += "SU"; break;
			case Turnover:
				text += "TO"; break;
			case Timeout:
				text += "O"; break;
			}
			
			TScore size = painter.textSize(text);
			
			// Centred over the flag's width, with y one pixel above the flag's top edge.
			painter.drawText(text, position.x + (FLAG_SIZE.x - size.x) / 2 + 1, position.y - 1);
		}
		
		painter.setForeground(0,0,0);
		painter.setLineWidth(1);
		
		painter.setFont("Arial", 8, 0);
		
		// Draws one bar per minute until minute*60 reaches maxSeconds, and at least one bar even
		// when maxSeconds is zero; every fifth minute gets a tick and a label.
		int minute = 0;
		do {	
			if(minute % 2 == 0) 
				painter.setBackground(255,255,255);
			else
				painter.setBackground(0,0,0);
			
			int x0 = (int)Math.round(minute * pixelsPerSecond * 60);
			int x1 = (int)Math.round((minute+1) * pixelsPerSecond * 60);
		
			painter.fillRectangle(MARGIN + x0, height - 2, MARGIN + x1, height+2);
			painter.drawRectangle(MARGIN + x0, height - 2, MARGIN + x1, height+2);			
				
			if(minute % 5 == 0) {
				painter.drawLine(MARGIN + x0, height-5, MARGIN + x0, height+5);
				
				String labelText = "" + minute;
				TScore labelSize = painter.textSize(labelText);
				
				painter.drawText(labelText, MARGIN + x0 - labelSize.x / 2, height+5);
			}
			
			minute++;
		} while(minute * 60 < maxSeconds);
		
		// After the loop, minute is the first whole minute at or past maxSeconds; its tick and
		// label close the scale, with the label right-aligned to the tick.
		int x0 = (int)Math.round(minute * pixelsPerSecond * 60);
		int x1 = (int)Math.round((minute+1) * pixelsPerSecond * 60);
	
		painter.drawLine(MARGIN + x0, height-5, MARGIN + x0, height+5);
		
		String labelText = "" + minute;
		TScore labelSize = painter.textSize(labelText);
		
		painter.drawText(labelText, MARGIN + x0 - labelSize.x, height+5);
	}

	/**
	 * Walks actions in list order and sets each flag POLE plus a stacking offset above the
	 * baseline. A flag within FLAG_SIZE.x+2 px of the previous flag climbs one flag height plus 2
	 * and wraps to 0 before it reaches height-POLE. A flag more than three flag widths past the
	 * last flag that started at the bottom resets to 0. E.g. x=100, 110, 115 with height 80 give
	 * stages 0, 12 and 24.
	 */
	public void calculateFlags() {
		this.flagPositions.clear();
		
		final int height = 4 * size.y / 5;			
		
		int previousX = -1;
		int currentX = -1;
		int stage = 0;

		for (TAction action : actions) {
			int x = 0;
			x = getPosForSecond(Utils.dateToSecs(action.getGameTime()));
			// stack flags that would overlap the previous one, restarting at the bottom
			if(x - currentX > 3 * FLAG_SIZE.x)
				stage = 0;
			else if(x - previousX <= FLAG_SIZE.x + 2) {
				stage += FLAG_SIZE.y + 2;
				if(stage >= height - POLE) stage = 0;
			}
			else
				stage = 0;
			previousX = x;
			if(stage == 0) currentX = x;
			flagPositions.put(action, new TScore(MARGIN + x, height - stage - POLE));				
		}
	}
	
	/**
	 * Converts a game-clock second to a pixel offset from the left margin with the same scale as
	 * drawTimeline; MARGIN is not added.
	 */
	public int getPosForSecond(int second) {
		double pixelsPerSecond = 1.0 * (size.x - 2 * MARGIN) / (maxSeconds + 60);
		int x = (int) Math.round(second * pixelsPerSecond);
		return x;
	}
	
	/**
	 * Hit-tests the flag rectangles with inclusive edges. Where flags overlap, the one returned
	 * depends on HashMap iteration order; null means no flag was hit.
	 */
	public TAction findActionAt(int x, int y) {
		for (TAction action : flagPositions.keySet()) {
			TScore sc = flagPositions.get(action);
			if(sc.x <= x && sc.x + FLAG_SIZE.x >= x &&
					sc.y <= y && sc.y + FLAG_SIZE.y >= y)
				return action;
		}
		
		return null;
	}

	
}
