/*
 * Converts SWT RGB colors to and from a decimal string of a packed int, with red in the low byte.
 */
package de.dortaria.gui;

import org.eclipse.swt.graphics.RGB;

/**
 * Helper functions for the SWT library.
 */
public class SWTUtils {
	/**
	 * Converts a SWT color to a String
	 * @param color color to convert
	 * @return String object
	 */
	public static String swtColorToString(RGB color) {
		if (color != null) {
			// For example, RGB(255, 128, 0) gives 255 | 32768 = 33023.
			int col = color.red | (color.green << 8) | (color.blue << 16);
			return String.valueOf(col);
		} else {
			return null;
		}
	}
	
	/**
	 * Parse SWT color from String
	 * @param string string representation
	 * @return color (RGB)
	 */
	public static RGB stringToSwtColor(String string) {
		RGB color;
		try {
			int col = Integer.parseInt(string);
			// Negative, null or unparsable input gives null, and bits above 0xffffff are masked
			// away.
			if (col >= 0) {
				color = new RGB(col & 0xff, (col & 0xff00) >> 8, (col & 0xff0000) >> 16);
			} else {
				color = null;
			}
		} catch (Exception e) {
			color = null;
		}
		return color;
	}
}
