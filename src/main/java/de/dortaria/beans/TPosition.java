/*
 * Maps position codes to display names in a static TreeMap, so keys iterate in sorted order with
 * the empty code first.
 */
package de.dortaria.beans;

import java.util.Collection;
import java.util.Set;
import java.util.TreeMap;

public class TPosition {

	private static TreeMap<String, String> positions;

	static {
		positions = new TreeMap<String, String>();
		positions.put("", "");
		positions.put("C", "Center");
		positions.put("F", "Forward");
		positions.put("G", "Guard");
		positions.put("FC", "Forward/center");
		positions.put("GF", "Guard/forward");
		positions.put("PF", "Power forward");
		positions.put("PG", "Point guard");
		positions.put("SF", "Small forward");
		positions.put("SG", "Shooting guard");
	}

	/**
	 * Returns null for an unknown code; a null key throws NullPointerException under TreeMap's
	 * natural ordering.
	 */
	public static String get(String key) {
		return positions.get(key);
	}

	public static Set<String> getKeys() {
		return positions.keySet();
	}

	public static Collection<String> getValues() {
		return positions.values();
	}

	/**
	 * Gives the key's place in sorted order, e.g. "C" is 1 and "G" is 4. An unknown key returns 0,
	 * the same as the empty code.
	 */
	public static int keyIndex(String key) {
		int index = 0, i = 0;
		for (String aKey : getKeys()) {
			if (aKey.equals(key)) {
				index = i;
				break;
			}
			i++;
		}
		return index;
	}

}
