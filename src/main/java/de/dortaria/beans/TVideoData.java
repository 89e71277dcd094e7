/*
 * Holds a game video's file name, its tipoff and halftime positions in seconds, and per-action
 * pinned offsets, and maps between video seconds and the game clock. analyseGame picks the first
 * action with a positive game time as the first-half reference. When a halftime is set, it also
 * picks the first action past two quarters as the second-half reference. It then builds corrected
 * astro times and a view of the actions sorted by them, and getTimeOffset and getActionOffset
 * translate through these. Without a prior analyseGame call, both conversions fall back to zero or
 * tipoffSeconds.
 */
package de.dortaria.beans;

import de.dortaria.actions.TAction;
import de.dortaria.netcasting.Utils;

import java.io.File;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

public class TVideoData {
	private String videoFileName;
	private long tipoffSeconds;
	/**
	 * Boxed so an unset halftime is saved as SQL NULL; getHalftimeSeconds reports it as 0.
	 */
	private Long halftimeSeconds;
	/**
	 * Pinned offset in seconds per action, added to the seek position in getActionOffset.
	 */
	private Map<TAction, Integer> videoEvents = new HashMap<TAction, Integer>();
	
	private TConfiguration config = TConfiguration.getInstance();	

	private String videoCodec;
	private String audioCodec;
	private String containerFormat;

	private TAction firstAction, secondAction;
	
	/**
	 * Replacement astro times for actions whose own time is out of order.
	 */
	private Map<TAction, Date> correctedAstroTimes;
	/**
	 * Actions keyed by corrected astro time; when two actions share a time, only the last one put
	 * remains.
	 */
	private TreeMap<Date, TAction> sortedActions;
	
	public void loadFromDB(ResultSet rs) throws SQLException {
		setVideoFileName(rs.getString("file_name"));
		setTipoffSeconds(rs.getLong("start_point"));
		setHalftimeSeconds(rs.getLong("halftime_point"));
	}
	
	/**
	 * Fills parameters 2 to 4 only, so the caller must set parameter 1 and execute the statement.
	 */
	public void saveToDB(PreparedStatement ps) throws SQLException {
		ps.setString(2, videoFileName);
		ps.setLong(3, tipoffSeconds);
		if(halftimeSeconds != null)
			ps.setLong(4, halftimeSeconds);
		else
			ps.setNull(4, java.sql.Types.INTEGER);
	}

	/**
	 * Throws instead of returning false when no file name is set, because File rejects a null
	 * path.
	 */
	public boolean fileOK() {
		File vid = new File(getVideoFileName());
		return vid.isFile() && vid.exists() && vid.canRead();
	}
	
	public void addEvent(TAction action, int offset) {
		if(action != null) {
			if(videoEvents.containsKey(action))
				videoEvents.remove(action);
			videoEvents.put(action, offset);
		}
	}
	
	public void deleteEvent(TAction action) {
		if(action != null && videoEvents.containsKey(action))
			videoEvents.remove(action);
	}
	
	public boolean isPinned(TAction action) {
		return videoEvents.containsKey(action);
	}
	
	public void analyseGame(TGame game) {
		firstAction = null;
		for(TAction action : game.getActions()) {
			if(Utils.dateToSecs(action.getGameTime()) > 0) {
				firstAction = action;
				break;
			}
		}
		
		secondAction = null;
		for(TAction action : game.getActions()) {
			// With no positive halftime, this loop finishes without choosing a second-half
			// reference.
			if(halftimeSeconds != null && halftimeSeconds > 0) {
				if(Utils.dateToSecs(action.getGameTime()) > 2 * TConfiguration.getInstance().getInt("quarter_length") * 60) {
					secondAction = action;
					break;
				}
			}
		}
				
		correctedAstroTimes = new HashMap<TAction, Date>();
		
		TAction lastFixed = null;
		
		for(TAction action : game.getActions()) {
			if(Utils.dateToSecs(action.getGameTime()) > 0) {
				lastFixed = action;
				break;
			}
		}
		
		// walk backwards and clamp astro times that fall out of order
		if(lastFixed != null) {
			// Walks from the second-to-last action back to the first. nextWithDate tracks the
			// nearest later action that was left uncorrected, and an action later than it or
			// earlier than the first reference takes its time. E.g. with index-order times 10:00,
			// 10:05, 10:03, the entry 10:05 is after 10:03 and becomes 10:03. The last action is
			// never corrected.
			TAction nextWithDate = game.getActions().get(game.getActions().size() - 1);
			for(int ix = game.getActions().size() - 2; ix >= 0; ix--) {
				
				TAction action = game.getActions().get(ix);
				TAction future = game.getActions().get(ix + 1);
			
				if(!correctedAstroTimes.containsKey(future))
					nextWithDate = future;
				
				if(action.getAstroTime().after(nextWithDate.getAstroTime()) || action.getAstroTime().before(lastFixed.getAstroTime()))
					correctedAstroTimes.put(action, nextWithDate.getAstroTime());
			}
		}
		
		sortedActions = new TreeMap<Date, TAction>();

		for(TAction action : game.getActions()) {
			if(correctedAstroTimes.containsKey(action))
				sortedActions.put(correctedAstroTimes.get(action), action);
			else
				sortedActions.put(action.getAstroTime(), action);
		}
	}
	
	/**
	 * Turns a video position into a game-clock second. videoSecs becomes an astro second through
	 * the reference action: its astro second minus its game second, minus tipoff, plus videoSecs;
	 * after halftime the second-half reference is used, with twice the quarter length added. The
	 * sorted actions are then scanned for the first one whose time reaches that value, and its
	 * game second is averaged with the previous one's. E.g. 600 and 610 give 605. Past the last
	 * action the method returns 0.
	 */
	public long getTimeOffset(long videoSecs) {
		if(firstAction == null) return 0;
		
		long offset = Utils.dateToSecs(firstAction.getAstroTime()) - Utils.dateToSecs(firstAction.getGameTime()) - 
			getTipoffSeconds() + videoSecs;
		
		if(secondAction != null && videoSecs > getHalftimeSeconds())
			offset = Utils.dateToSecs(secondAction.getAstroTime()) - Utils.dateToSecs(secondAction.getGameTime()) +
			2 * TConfiguration.getInstance().getInt("quarter_length") * 60 -
			getHalftimeSeconds() + videoSecs;
		
		int lastGame = 0;
		
		for(Date key : sortedActions.keySet()) {
			TAction action = sortedActions.get(key);
			int gameSeconds = Utils.dateToSecs(action.getGameTime());
			if(Utils.dateToSecs(key) >= offset)
				return (gameSeconds + lastGame) / 2;
			lastGame = gameSeconds;
		}
		
		return 0;
		
	}
	
	/**
	 * Returns the video second to seek to for an action. Its astro distance from the reference
	 * action plus the reference's game second, less two quarters after the half, is added to
	 * tipoff or halftime. The pinned offset is then added, half of video_adjustment subtracted and
	 * the absolute value taken. E.g. tipoff 120, 300 s after a reference at game second 0, no pin,
	 * adjustment 10: 120+300+0-5 = 415.
	 */
	public long getActionOffset(TAction action) {
		int pinOffset = 0;
		if(isPinned(action))
			pinOffset = videoEvents.get(action);

		if(firstAction == null) return tipoffSeconds;
		
		Date compareTime = correctedAstroTimes.containsKey(action)?
				correctedAstroTimes.get(action):action.getAstroTime();
		
		int referenceDifference = 0;
		
		if(action.getQuarter() > 2 && secondAction != null) {
			referenceDifference = Utils.dateToSecs(compareTime) - Utils.dateToSecs(secondAction.getAstroTime()) +
			Utils.dateToSecs(secondAction.getGameTime()) - 2 * TConfiguration.getInstance().getInt("quarter_length") * 60;
			System.out.println(String.format("Seeking to: %d halftime, %d difference, %d adjustment",
					halftimeSeconds, referenceDifference, pinOffset));
			
			// secondAction is only set when halftimeSeconds is positive, so this unboxing never
			// meets null.
			return Math.abs(halftimeSeconds + referenceDifference + pinOffset - config.getInt("video_adjustment") / 2);
		}
		else {
			referenceDifference = Utils.dateToSecs(compareTime) - Utils.dateToSecs(firstAction.getAstroTime()) +
			Utils.dateToSecs(firstAction.getGameTime());
			System.out.println(String.format("Seeking to: %d tipoff, %d difference, %d adjustment",
					tipoffSeconds, referenceDifference, pinOffset));
		
			return Math.abs(tipoffSeconds + referenceDifference + pinOffset - config.getInt("video_adjustment") / 2);
		}
	}

	public String getVideoFileName() {
		return videoFileName;
	}

	public void setVideoFileName(String videoFileName) {
		this.videoFileName = videoFileName;
	}

	public long getTipoffSeconds() {
		return tipoffSeconds;
	}

	public void setTipoffSeconds(long tipoffSeconds) {
		this.tipoffSeconds = tipoffSeconds;
	}

	public Map<TAction, Integer> getVideoEvents() {
		return videoEvents;
	}

	public void setVideoEvents(Map<TAction, Integer> videoEvents) {
		this.videoEvents = videoEvents;
	}

	public String getVideoCodec() {
		return videoCodec;
	}

	public void setVideoCodec(String videoCodec) {
		this.videoCodec = videoCodec;
	}

	public String getAudioCodec() {
		return audioCodec;
	}

	public void setAudioCodec(String audioCodec) {
		this.audioCodec = audioCodec;
	}

	public String getContainerFormat() {
		return containerFormat;
	}

	public void setContainerFormat(String containerFormat) {
		this.containerFormat = containerFormat;
	}

	public long getHalftimeSeconds() {
		return halftimeSeconds != null ? halftimeSeconds : 0;
	}

	public void setHalftimeSeconds(long halftimeSeconds) {
		this.halftimeSeconds = halftimeSeconds;
	}
	
}
