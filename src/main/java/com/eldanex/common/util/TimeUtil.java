package com.eldanex.common.util;

import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.Date;

/**
 * Conversions between java.util.Date and the java.time dates, in the system time zone.
 */
public class TimeUtil {

	/** The day of the date. */
	public static LocalDate convertToLocalDateTime(Date date) {
		return Instant.ofEpochMilli(date.getTime()).atZone(ZoneId.systemDefault()).toLocalDate();
	}

	/** The start of the day. */
	public static Date convertLocalDateToDate(LocalDate date) {
		return Date.from(date.atStartOfDay(ZoneId.systemDefault()).toInstant());
	}
}
