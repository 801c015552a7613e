/*
 * Stores one row per compressed file and answers monthly queries over those rows. add stamps each
 * row with the current time and with today's year and month from the default time zone. Every read
 * filters on those stored year and month columns, so a row counts toward the month it was added
 * in. where builds the shared filter and fills the parameter list in step with its placeholders;
 * getByMonth pages the rows, and sum totals a single column.
 */
package com.eldanex.persistence.sql.impl;

import com.eldanex.base.service.IDatabaseService;
import com.eldanex.base.util.IPagedResult;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;

/**
 * Compression figures, one row a compressed file, dated when added. Months run from 1 to 12. A
 * null space or user takes every one.
 */
public class CompressionImpl extends SQLImpl {

	public CompressionImpl(IDatabaseService databaseService) {
		super(databaseService);
	}

	private String compression() {
		return table(COMPRESSION, COMPRESSION_DDL);
	}

	public void add(String spaceId, String fileId, long compressedSize, long dataSize, int compressRatio, String userId,
			String deviceId, String identificationName, String fileType, Byte type) {
		// Year and month are kept as separate integer columns, so a month query compares plain
		// numbers, e.g. March is stored as CMONTH = 3.
		LocalDate today = LocalDate.now();
		update("INSERT INTO " + compression() + " (SPACEID, FILEID, COMPRESSEDSIZE, SIZE, RATIO, USERID, DEVICEID, NAME, FILETYPE, TYPE, CREATED, CYEAR, CMONTH) VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)",
				spaceId, fileId, compressedSize, dataSize, compressRatio, userId, deviceId, identificationName, fileType, type,
				System.currentTimeMillis(), today.getYear(), today.getMonthValue());
	}

	/** The month's rows, newest first. */
	public IPagedResult getByMonth(int year, int month, String spaceId, String userId, int pageSize) {
		List<Object> params = new ArrayList<Object>();
		// where fills params while the SQL string is built. Java evaluates arguments left to
		// right, so params.toArray() runs only after that filling is done.
		return paged("SELECT * FROM " + compression() + where(year, month, spaceId, userId, params) + " ORDER BY CREATED DESC", pageSize, params.toArray());
	}

	/** The month's total size before compression. */
	public double getTotalSize(int year, int month, String spaceId, String userId) {
		return sum("SIZE", year, month, spaceId, userId);
	}

	/** The month's total compressed size. */
	public double getTotalCompressedSize(int year, int month, String spaceId, String userId) {
		return sum("COMPRESSEDSIZE", year, month, spaceId, userId);
	}

	private double sum(String column, int year, int month, String spaceId, String userId) {
		List<Object> params = new ArrayList<Object>();
		// COALESCE turns the NULL sum of a month with no rows into 0, so parseDouble receives "0"
		// rather than null. The total is read back as text from the TOTAL column.
		String v = first("SELECT COALESCE(SUM(" + column + "), 0) AS TOTAL FROM " + compression() + where(year, month, spaceId, userId, params), params.toArray()).get("TOTAL");
		return Double.parseDouble(v);
	}

	private static String where(int year, int month, String spaceId, String userId, List<Object> params) {
		// Year and month are always filtered. For example, (year, 3, null, "u1") adds only the
		// user condition and gives the params [year, 3, "u1"], in the same order as the
		// placeholders.
		StringBuilder sql = new StringBuilder(" WHERE CYEAR = ? AND CMONTH = ?");
		params.add(year);
		params.add(month);
		eq(sql, params, "SPACEID", spaceId);
		eq(sql, params, "USERID", userId);
		return sql.toString();
	}
}
