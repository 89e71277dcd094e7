/*
 * Holds one player's statistics as code-to-count entries, seeded by clear with a fixed key set at
 * zero. Reads never return null, and set and inc change only existing keys, so only put can add a
 * new code. addGet and getStr derive percentages and display text from the raw counts. saveToXml
 * and saveToDB export them.
 */
package de.dortaria.beans;

import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.Hashtable;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class TStatistics extends Hashtable<String, Integer> {

	static final long serialVersionUID = 1L;

	public TStatistics() {
		// The overridden clear seeds every known key at zero.
		clear();
	}

	@Override
	public synchronized Integer get(Object key) {
		// A missing key reads as 0, so containsKey is the only way to tell it apart from a stored
		// zero.
		Integer result = super.get(key);
		if (result == null) {
			result = 0;
		}
		return result;
	}

	/**
	 * Returns false and stores nothing when the key is unknown.
	 */
	public synchronized boolean set(String key, int value) {
		boolean result = false;
		if (containsKey(key)) {
			put(key, value);
			result = true;
		}
		return result;
	}

	/**
	 * A negative value decrements; an unknown key returns false and is left out.
	 */
	public synchronized boolean inc(String key, int value) {
		boolean result = false;
		if (containsKey(key)) {
			put(key, get(key) + value);
			result = true;
		}
		return result;
	}

	public boolean inc(String key) {
		return inc(key, 1);
	}

	@Override
	public synchronized void clear() {
		// Resets to the known keys at zero rather than to an empty table.
		super.clear();
		put("STA", 0);
		put("IN", 0);
		put("LAST_IN", 0);
		put("MIN", 0);
		put("P1M", 0); // Free throw made
		put("P1A", 0); // Free throw attempted
		put("P2M", 0); // 2 points made
		put("P2A", 0); // 2 points attempted
		put("P3M", 0); // 3 points made
		put("P3A", 0); // 3 points attempted
		put("RO", 0); // Offensive rebounds
		put("RD", 0); // Defensive rebounds
		put("AS", 0); // Assists
		put("TO", 0); // Turnovers
		put("PF", 0); // Personal fouls
		put("RF", 0);
		put("BS", 0); // Blocks for
		put("BR", 0); // Blocks against
		put("ST", 0); // Steals
		put("PTS", 0);
		put("IND", 0);
	}

	@Override
	public synchronized boolean isEmpty() {
		boolean result = true;
		for (Integer val : this.values()) {
			if (val != 0) {
				result = false;

			}
		}
		return result;
	}

	@Override
	public boolean equals(Object otherObject) {
		if (!(otherObject instanceof TStatistics)) {
			return false;
		}
		boolean result = true;
		TStatistics otherStats = ((TStatistics) otherObject);
		// Compares only this object's keys, reading the other through get, so a key missing there
		// counts as 0.
		for (String key : this.keySet()) {
			result = result && (this.get(key).equals(otherStats.get(key)));
		}

		return result;
	}

	@Override
	public Object clone() {
		// Starts from a seeded instance, then copies every entry, including any extra keys added
		// through put.
		TStatistics result = new TStatistics();
		for (String key : this.keySet()) {
			result.put(key, this.get(key));
		}
		return result;
	}

	public Element saveToXml(Document doc) {
		Element result = doc.createElement("PLAYER");
		for (String key : this.keySet()) {
			result.setAttribute(key, String.valueOf(this.get(key)));
		}
		return result;
	}

	/**
	 * Fills parameters 4 to 23 and leaves the first three to the caller; parameter 16 is total
	 * rebounds, RD plus RO.
	 */
	public void saveToDB(PreparedStatement st) throws SQLException {
		st.setInt(4, get("STA"));
		st.setInt(5, get("MIN"));
		st.setInt(6, get("IN"));
		st.setInt(7, get("LAST_IN"));
		st.setInt(8, get("P1M"));
		st.setInt(9, get("P1A"));
		st.setInt(10, get("P2M"));
		st.setInt(11, get("P2A"));
		st.setInt(12, get("P3M"));
		st.setInt(13, get("P3A"));
		st.setInt(14, get("RO"));
		st.setInt(15, get("RD"));
		st.setInt(16, get("RD") + get("RO"));
		st.setInt(17, get("AS"));
		st.setInt(18, get("PF"));
		st.setInt(19, get("RF"));
		st.setInt(20, get("TO"));
		st.setInt(21, get("ST"));
		st.setInt(22, get("BS"));
		st.setInt(23, get("PTS"));
	}

	/**
	 * Percentages run from 0 to 100 and are 0.0 when there are no attempts; e.g. P2M 3 and P2A 4
	 * give 75.0. Any other code returns its raw count, or 0.0 if unknown.
	 */
	public Double addGet(String code) {
		double result;
		if ("FG".equals(code)) {
			int made = (get("P2M") + get("P3M"));
			int attempted = (get("P2A") + get("P3A"));
			result = (attempted > 0 ? 100.0 * made / attempted : 0.0);
		} else if ("P2FG".equals(code)) {
			result = (get("P2A") > 0 ? 100.0 * get("P2M") / get("P2A") : 0.0);
		} else if ("P3FG".equals(code)) {
			result = (get("P3A") > 0 ? 100.0 * get("P3M") / get("P3A") : 0.0);
		} else if ("FT".equals(code)) {
			result = (get("P1A") > 0 ? 100.0 * get("P1M") / get("P1A") : 0.0);
		} else if ("RT".equals(code)) {
			result = get("RD") + get("RO");
		} else {
			result = get(code);
		}
		return result;
	}

	public String getStr(String code) {
		String result = null;
		int minutes = get("MIN");
		if ("MIN".equals(code)) {
			if (minutes > 0) {
				// MIN holds seconds, e.g. 754 prints "12:34"; zero prints "DNP".
				result = (String.format("%02d:%02d", get("MIN") / 60, get("MIN") % 60));
			} else {
				result = "DNP";
			}
		} else if (this.containsKey(code)) {
			// Known codes are blank when the player has no time; IND carries a sign, e.g. "+5".
			if (minutes == 0) {
				result = "";
			} else if ("IND".equals(code)) {
				result = String.format("%+d", this.get(code));
			} else {
				result = String.valueOf(this.get(code));
			}
		} else {
			// Derived codes print with one decimal, using the default locale's decimal separator.
			result = String.format("%.1f", this.addGet(code));
		}
		return result;
	}
}
