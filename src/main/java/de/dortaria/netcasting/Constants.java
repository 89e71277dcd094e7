/*
 * Holds the shared date formats, the table of offered languages, and the bounds of the date range.
 */
package de.dortaria.netcasting;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Date and time formats of the database, the XML files and the display, and the languages the
 * program offers (code to name, in the order the configuration window lists them).
 */
public class Constants {
	public static final DateFormat TIME_FORMAT = new SimpleDateFormat("HH:mm:ss");
	public static final DateFormat DB_DATE_TIME_FORMAT = new SimpleDateFormat("yyyy-MM-dd HH:mm");
	public static final DateFormat DB_DATE_FORMAT = new SimpleDateFormat("yyyy-MM-dd");
	public static final DateFormat DATE_TIME_FORMAT = new SimpleDateFormat("dd.MM.yyyy HH:mm");
	/**
	 * LinkedHashMap keeps insertion order, so DE always comes before EN wherever the map is
	 * iterated.
	 */
	public static final Map<String, String> LANGUAGES = new LinkedHashMap<String, String>();

	static {
		LANGUAGES.put("DE", "Deutsch");
		LANGUAGES.put("EN", "English");
	}

	public static Date getMinDate() {
		// The epoch start; each call returns a new Date, so callers can change it without
		// affecting anyone else.
		return new Date(0);
	}

	public static Date getMaxDate() {
		// A far-future date at half the largest millisecond value, also built fresh on every call.
		return new Date(Long.MAX_VALUE / 2);
	}
}
