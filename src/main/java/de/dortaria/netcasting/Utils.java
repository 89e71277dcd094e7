/*
 * Static helpers for the statistics code. The game clock is a Date whose time of day counts
 * elapsed seconds, and period timing and time-out allowances come from the TConfiguration values
 * quarters, quarter_length and overtime_length, in minutes. formatTime, isQuarterEndTime and
 * getQuarterStartTime all work on that seconds scale through dateToSecs. String, file-name,
 * stream, hashing and deep-copy helpers round it out.
 */
package de.dortaria.netcasting;

import de.dortaria.beans.TConfiguration;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.ResourceBundle;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Utils {
	static final Character[] ILLEGAL_CHARACTERS = { '/', '\n', '\r', '\t',
		'\0', '\f', '`', '?', '*', '\\', '<', '>', '|', '\"', ':' };

	/**
	 * Seconds since local midnight; the date part is ignored, so for values below one day this
	 * inverts secsToDate.
	 */
	public static int dateToSecs(Date d) {
		Calendar cal = Calendar.getInstance();
		cal.setTime(d);
		return cal.get(Calendar.HOUR_OF_DAY) * 3600
				+ cal.get(Calendar.MINUTE) * 60 + cal.get(Calendar.SECOND);
	}

	/**
	 * The lenient Calendar rolls seconds over into minutes and hours, e.g. 754 becomes 00:12:34.
	 */
	public static Date secsToDate(int totalSec) {
		Calendar cal = Calendar.getInstance();
		cal.setTimeInMillis(0);
		cal.set(Calendar.HOUR_OF_DAY, 0);
		cal.set(Calendar.MINUTE, 0);
		cal.set(Calendar.SECOND, totalSec);
		cal.set(Calendar.MILLISECOND, 0);
		return cal.getTime();
	}

	/**
	 * Greedy from the largest value down: 14 takes X, then IV, giving XIV; zero or negative input
	 * gives an empty string.
	 */
	public static String romanNumber(int number) {
		int[] numberValue = new int[] { 1, 4, 5, 9, 10, 40, 50, 90, 100, 400,
				500, 900, 1000 };
		String[] numberChar = new String[] { "I", "IV", "V", "IX", "X", "XL",
				"L", "XC", "C", "CD", "D", "CM", "M", };
		StringBuffer result = new StringBuffer();
		for (int i = 12; i >= 0; i--) {
			while (number >= numberValue[i]) {
				number -= numberValue[i];
				result.append(numberChar[i]);
			}
		}
		return result.toString();
	}

	/**
	 * Falls back to a Windows profile path built from user.name when user.home is empty; the
	 * folder is created if missing and returned with a trailing separator, and the method throws
	 * if it cannot be created.
	 */
	public static String getUserDir() throws Exception {
		String s = System.getProperty("file.separator");
		String os = System.getProperty("os.name");
		String dir = System.getProperty("user.home");
		if (dir == null || "".equals(dir))
			dir = "C:\\Documents and Settings\\"
					+ System.getProperty("user.name");
		if (os != null && os.startsWith("Windows"))
			dir += s + "Application Data";
		dir += s + "FEStatsSuite";
		File fDir = new File(dir);
		if (!fDir.exists()) {
			if (!fDir.mkdirs()) {
				throw new Exception(
						"User home directory not writeable - please check setup.");
			}
		}
		return dir + s;
	}

	/**
	 * Returns the time left in the period as mm:ss. With 4 quarters of 10 minutes, 754 s in
	 * quarter 2 gives 600 - 754 % 600 = 446, i.e. 07:26. At exactly 1200 s the modulo yields a
	 * full 10:00, which becomes 00:00 when the quarter is at most 1200 / 600 = 2, so quarter 2
	 * shows its end while quarter 3 shows a fresh clock.
	 */
	public static String formatTime(Date time, int quarter) {
		int retSecs;
		int sec;
		TConfiguration c = TConfiguration.getInstance();
		if (quarter <= 0)
			quarter = 1;
		sec = dateToSecs(time);
		if (quarter <= c.getInt("quarters")) {
			retSecs = c.getInt("quarter_length") * 60
					- sec % (c.getInt("quarter_length") * 60);
			if (retSecs == c.getInt("quarter_length") * 60
					&& quarter <= sec / (c.getInt("quarter_length") * 60))
				retSecs = 0;
		} else {
			// Measured from the first overtime start: with 5-minute overtimes from 2400 s, 2520 s
			// gives 300 - 120 = 180, i.e. 03:00. ot is the overtime the clock has reached, so at
			// 2700 s period 5 shows 00:00.
			retSecs = c.getInt("overtime_length") * 60
					- (sec - getQuarterStartTime(c.getInt("quarters") + 1)) % (c.getInt("overtime_length") * 60);
			int ot = c.getInt("quarters")
					+ (sec - c.getInt("quarters") * c.getInt("quarter_length")
							* 60) / (c.getInt("overtime_length") * 60);
			if (retSecs == c.getInt("overtime_length") * 60 && quarter <= ot)
				retSecs = 0;
		}
		return String.format("%02d:%02d", retSecs / 60, retSecs % 60);
	}

	public static boolean isQuarterEndTime(Date time, int quarter) {
		return dateToSecs(time) == getQuarterStartTime(quarter + 1);
	}

	/**
	 * With 4 quarters of 10 minutes and 5-minute overtimes, quarter 3 starts at 1200 and period 6
	 * at 2400 + 300 = 2700; values below 1 count as quarter 1.
	 */
	public static int getQuarterStartTime(int quarter) {
		TConfiguration c = TConfiguration.getInstance();
		if (quarter <= 0)
			quarter = 1;
		if (quarter <= c.getInt("quarters")) {
			return (quarter - 1) * c.getInt("quarter_length") * 60;
		} else {
			return c.getInt("quarters") * c.getInt("quarter_length") * 60
					+ (quarter - c.getInt("quarters") - 1)
					* c.getInt("overtime_length") * 60;
		}
	}
	
	/**
	 * With 4 quarters: quarters up to 2, and 0, allow 2; quarters 3 and 4 allow 3; each overtime
	 * allows 1.
	 */
	public static int possibleTimeouts(int quarter) {
		TConfiguration c = TConfiguration.getInstance();
		if (quarter <= c.getInt("quarters") / 2) {
			return 2;
		} else if (quarter <= c.getInt("quarters")) {
			return 3;
		} else {
			return 1;
		}
	}
	
	/**
	 * Pads each side with (length - text length) / 2 spaces, so an odd difference leaves the
	 * result one short: "AB" at 7 gives 6 characters; longer text gets none.
	 */
	public static String strPad(String text, int length) {
		StringBuffer s = new StringBuffer();
		for (int i=0; i<(length - text.length()) / 2; i++) {
			s.append(" ");
		}
		s.append(text);
		for (int i=0; i<(length - text.length()) / 2; i++) {
			s.append(" ");
		}
		return s.toString();
	}
	
	public static int[] reverseArray(int[] array) {
		int[] ret = new int[array.length];
		for (int i=0; i<array.length; i++) {
			ret[ret.length-i-1] = array[i];
		}
		return ret;
	}

	/**
	 * Gives defaultVal for null, empty, non-numeric or out-of-range text.
	 */
	public static int tryParseInt(String text, int defaultVal) {
		try {
			return Integer.parseInt(text);
		} catch (Exception e) {
			return defaultVal;
		}
	}

	public static boolean objectsEquals(Object o1, Object o2) {
		if (o1 == null && o2 == null) {
			return true;
		}
		if (o1 == null || o2 == null) {
			return false;
		}
		return o1.equals(o2);
	}
	
	/**
	 * Masking with 0xFF turns negative bytes into two hex digits, so every byte yields exactly two
	 * and the result has 32 lowercase characters; null if MD5 is unavailable.
	 */
	public static String md5(String text) {
		try {
			MessageDigest md = MessageDigest.getInstance("MD5");
			md.reset();
			md.update(text.getBytes()); // this converts to bytes using default encoding
			byte[] hash = md.digest();
			StringBuffer sb = new StringBuffer();
			for (int i = 0; i < hash.length; i++) {
				if (hash[i] <= 15 && hash[i] >= 0) {// If the byte has only one hex digit, add a leading 0 so it is 2 digits
					sb.append("0");
				}
				sb.append(Integer.toHexString(0xFF & hash[i]));
			}
			return sb.toString();
		} catch (NoSuchAlgorithmException e) {
			return null;
		}		
	}
	
	/**
	 * Overtimes are numbered from 1: with 4 quarters, period 6 gets the Overtime text and 2.
	 */
	public static String quarterTitle(int quarter, ResourceBundle rb, TConfiguration c) {
		StringBuffer ret = new StringBuffer();
		ret.append(quarter <= c.getInt("quarters") ? rb.getString("Quarter") : rb.getString("Overtime"));
		ret.append(" ");
		ret.append(quarter <= c.getInt("quarters") ? quarter : quarter - c.getInt("quarters"));
		return ret.toString();
	}
	
	/**
	 * Overwrites fileName, copies in 64 KiB chunks until read returns -1, and closes both streams
	 * even when copying fails.
	 */
	public static void saveStreamToFile (InputStream in, String fileName) throws IOException {
		FileOutputStream out = new FileOutputStream(fileName, false);
		byte[] buffer = new byte[65536];
		try {
			int c = 0;
			do {
				c = in.read(buffer, 0, buffer.length);
				if (c > 0) {
					out.write(buffer, 0, c);
				}
			} while (c >= 0);
		} finally {
			out.close();
			in.close();
		}
	}
	
	/**
	 * Text after the last dot, e.g. gz for a.tar.gz; null when there is no dot or the name ends
	 * with one.
	 */
	public static String getExtension(String fileName) {
		Pattern p = Pattern.compile("\\.([^\\.]+)$");
		Matcher m = p.matcher(fileName);
		if (m.find()) {
			return m.group(1);
		} else {
			return null;
		}
	}
	
	public static boolean isFileNameValid(String fileName) {
		for (char c : ILLEGAL_CHARACTERS) {
			if (fileName.indexOf(c) >= 0) return false;
		}
		return true;
	}
	
	/**
	 * Drops illegal characters instead of replacing them, so a:b becomes ab.
	 */
	public static String safeFileName(String fileName) {
		StringBuffer ret = new StringBuffer();
		List<Character> illegalChars = Arrays.asList(ILLEGAL_CHARACTERS);
		for (int i=0; i<fileName.length(); i++) {
			char c = fileName.charAt(i);
			if (!illegalChars.contains(c)) {
				ret.append(c);
			}
		}
		return ret.toString();		
	}
	
    /**
     * Deep copy through Java serialization; if any object in the graph cannot be serialized, the
     * IOException is printed and null is returned.
     */
    public static Object copy(Object orig){
        Object obj = null;
        try {
            // Write the object out to a byte array
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            ObjectOutputStream out = new ObjectOutputStream(bos);
            out.writeObject(orig);
            out.flush();
            out.close();

            // Make an input stream from the byte array and read
            // a copy of the object back in.
            ObjectInputStream in = new ObjectInputStream(
                new ByteArrayInputStream(bos.toByteArray()));
            obj = in.readObject();
        }
        catch (IOException e) {
            e.printStackTrace();
        }
        catch (ClassNotFoundException cnfe) {
        	cnfe.printStackTrace();
        }	
        return obj;
    }
}
