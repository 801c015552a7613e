package com.eldanex.base.util;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Date formatting.
 */
public class TimeUtil {
	/** date as "dd/MM/yyyy HH:mm:ss" in the local time zone. */
	public static String getDayMonthYearTime(final Date date) {
		return new SimpleDateFormat("dd/MM/yyyy HH:mm:ss").format(date);
	}
}
