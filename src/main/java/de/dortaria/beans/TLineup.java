/*
 * Models a group of players kept sorted by TPlayer's natural order, with a score pair of points
 * for and against and the seconds the group was on court. Lineups order themselves by point
 * differential so a sorted list puts the best group first.
 */
package de.dortaria.beans;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class TLineup implements Comparable<TLineup> {

	private List<TPlayer> players;
	/**
	 * A holds points scored and B points conceded, both fed by addPoints.
	 */
	private TScore score = new TScore();
	private int secondsPlayed = 0;

	public TLineup() {
		players = new ArrayList<>();
	}

	public TLineup(List<TPlayer> players) {
		this();
		this.players.addAll(players);
		Collections.sort(this.players);
	}

	/**
	 * The sign picks the side: addPoints(5) adds 5 to A, addPoints(-3) adds 3 to B, and 0 changes
	 * nothing.
	 */
	public void addPoints(int points) {
		if (points > 0) {
			score.incScoreA(points);
		} else {
			score.incScoreB(-points);
		}
	}

	public void addSeconds(int seconds) {
		secondsPlayed += seconds;
	}

	/**
	 * Requires the same size as well as every given player, so a lineup of five does not match a
	 * list of four of its players.
	 */
	public boolean containsAll(List<TPlayer> players) {
		// No coincide el número de jugadores
		if (this.players.size() != players.size()) {
			return false;
		}
		// Contiene a todos
		return hasAll(players);
	}

	/**
	 * Checks only that every given player is present, using TPlayer equality; an empty list
	 * returns true.
	 */
	public boolean hasAll(List<TPlayer> players) {
		boolean result = true;
		for (TPlayer player : players) {
			if (!this.players.contains(player)) {
				result = false;
			}
		}
		return result;
	}

	/**
	 * A larger differential sorts first. When differentials are equal, the time played and the
	 * sign of the score decide the order. This method returns 0 only when both are equal.
	 */
	@Override
	public int compareTo(TLineup anotherLineup) {
		int scoreDif = score.getScoreA() - score.getScoreB();
		int anotherScoreDif = anotherLineup.getScore().getScoreA() - anotherLineup.getScore().getScoreB();
		if (scoreDif > anotherScoreDif) {
			return -1;
		} else if (anotherScoreDif > scoreDif) {
			return +1;
		} else if (this.secondsPlayed == anotherLineup.getSecondsPlayed()) {
			return 0;
		} else if (this.secondsPlayed < anotherLineup.getSecondsPlayed()) {
			// Example: both at -4, this one 120 seconds and the other 300; this one is losing, so
			// it returns +1 and sorts after.
			return (score.getScoreA() < score.getScoreB() ? +1 : -1);
		} else {
			return (score.getScoreA() < score.getScoreB() ? -1 : +1);
		}
	}

	/**
	 * An index past the end yields an empty string; a starter, whose STA statistic is 1, gets a
	 * trailing "*".
	 */
	public String getStrPlayer(int index) {
		if (index >= players.size()) {
			return "";
		} else {
			TPlayer player = players.get(index);
			String text = player.toString();
			if (player.getStatistics().get("STA") == 1) {
				text += "*";
			}
			return text;
		}
	}

	public String getStrSeconds() {
		// Example: 125 seconds gives "02:05".
		return String.format("%02d:%02d", secondsPlayed / 60, secondsPlayed % 60);
	}

	public String getStrScore() {
		// Example: 10 for and 14 against gives "-4 (10 - 14)".
		return String.format("%+d (%d - %d)", (score.getScoreA() - score.getScoreB()), score.getScoreA(),
				score.getScoreB());
	}

	public List<TPlayer> getPlayers() {
		return players;
	}

	public TScore getScore() {
		return score;
	}

	public int getSecondsPlayed() {
		return secondsPlayed;
	}

	public void add(TPlayer player) {
		// Duplicates are ignored, and the list is re-sorted after each change to keep the sorted
		// order.
		if (!players.contains(player)) {
			players.add(player);
			Collections.sort(players);
		}
	}

	public void remove(TPlayer player) {
		if (players.contains(player)) {
			players.remove(player);
			Collections.sort(players);
		}
	}

	public int count() {
		return players.size();
	}

}
