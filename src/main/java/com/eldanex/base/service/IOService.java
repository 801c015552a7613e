/*
 * Turns a byte count into a short readable size, such as 1.5 KB, by dividing by 1024 until the
 * number fits a unit.
 */
package com.eldanex.base.service;

public class IOService {
	private static final String[] UNITS = { "B", "KB", "MB", "GB", "TB", "PB" };

	/** 512 gives "512 B", 1536 gives "1.5 KB", 1048576 gives "1 MB". */
	public static String bytesToFriendlyString(long bytes) {
		double value = bytes;
		int unit = 0;
		// Math.abs lets negative counts scale too; the unit bound stops at PB, so larger counts
		// stay in PB.
		while (Math.abs(value) >= 1024 && unit < UNITS.length - 1) {
			value /= 1024;
			unit++;
		}
		return new java.text.DecimalFormat("#.##").format(value) + " " + UNITS[unit];
	}
}
