package com.eldanex.persistence.sql.impl;

import com.eldanex.base.service.IDatabaseService;
import com.eldanex.base.service.IFile;
import com.eldanex.base.util.IPagedResult;
import com.eldanex.persistence.sql.service.ISQLService;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

/**
 * Transfer logs. A row has the keys that a report reads: ISpace.SUBJECT (of the space),
 * IFile.STATUS, IUser.FROMUSERID, FROMDEVICEID, FROMIP, TOUSERID, TODEVICEID, TOIP, IFile.FILENAME,
 * IUser.CREATED (milliseconds) and IUser.BW (bytes a second); besides FILEID, SPACEID, URI, HASH,
 * FILETYPE, SIZE, PARTS, SERVERPORT, CONNECTION, TIMETAKEN (milliseconds) and ARCHIVED.
 * The sender and the receiver are given as "userId/deviceId" (or a user id alone); a user given
 * to a filter matches either end of a transfer.
 */
public class XferLogImpl extends SQLImpl {

	private static final String SELECT = "SELECT X.*, S.SUBJECT FROM ";

	public XferLogImpl(ISQLService sqlService, IDatabaseService databaseService) {
		super(databaseService);
	}

	private String xferLogs() {
		return table(XFERLOGS, XFERLOGS_DDL);
	}

	private String from() {
		return xferLogs() + " X LEFT JOIN " + table(SPACES, SPACES_DDL) + " S ON S.SPACEID = X.SPACEID WHERE 1=1";
	}

	/**
	 * Logs a transfer.
	 * @param serverID address of the other end: kept as TOIP for a sent file, else as FROMIP
	 * @param timeElapsed milliseconds the transfer took
	 */
	public void addXferLog(String fileId, String spaceId, byte sendStatus, String sender, String receiver,
			String fileName, String virtualPath, String fileHash, String fileType, Date dateDownloaded, long sizeDownloaded,
			int partsDownloaded, String serverID, String serverPort, String serverConnection, long timeElapsed) {
		String[] from = split(sender);
		String[] to = split(receiver);
		long created = dateDownloaded == null ? System.currentTimeMillis() : dateDownloaded.getTime();
		long bandwidth = timeElapsed > 0 ? sizeDownloaded * 1000 / timeElapsed : sizeDownloaded;
		update("INSERT INTO " + xferLogs() + " (FILEID, SPACEID, STATUS, FROMUSERID, FROMDEVICEID, TOUSERID, TODEVICEID, FILENAME, URI, HASH, FILETYPE, CREATED, SIZE, PARTS, "
				+ (sendStatus == IFile.FILE_STATUS_SENT ? "TOIP" : "FROMIP") + ", SERVERPORT, CONNECTION, TIMETAKEN, BANDWIDTH)"
				+ " VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)",
				fileId, spaceId, sendStatus, from[0], from[1], to[0], to[1], fileName, virtualPath, fileHash, fileType, created,
				sizeDownloaded, partsDownloaded, serverID, serverPort, serverConnection, timeElapsed, bandwidth);
	}

	/** Pages the logs of a status; null filters take every value. */
	public IPagedResult getXferLogs(final String userId, final String spaceId, final String fileName, final Date dateFrom, final Date dateTo,
			final byte filePosition, final String orderBy, final boolean ascending, final int pageSize) throws Exception {
		List<Object> params = new ArrayList<Object>();
		StringBuilder sql = new StringBuilder(SELECT + from());
		user(sql, params, userId);
		eq(sql, params, "X.SPACEID", spaceId);
		eq(sql, params, "X.FILENAME", fileName);
		between(sql, params, "X.CREATED", dateFrom, dateTo);
		eq(sql, params, "X.STATUS", filePosition);
		return paged("SELECT * FROM (" + sql + ") L" + orderBy(orderBy, ascending, "CREATED"), pageSize, params.toArray());
	}

	/** The logs of a status that are archived or not ("true" or "false"; null for both), oldest first. */
	public List<Map<String, String>> getXferLogs(final byte xferStatusPredicate, final String isArchived, final Date dateFrom, final Date dateTo) {
		List<Object> params = new ArrayList<Object>();
		StringBuilder sql = new StringBuilder(SELECT + from());
		eq(sql, params, "X.STATUS", xferStatusPredicate);
		eq(sql, params, "X.ARCHIVED", isArchived);
		between(sql, params, "X.CREATED", dateFrom, dateTo);
		return query(sql + " ORDER BY X.CREATED", params.toArray());
	}

	/** The logs of a user and status, sorted by the column sortBy, newest first. */
	public List<Map<String, String>> getXferLogs(final String userId, final byte filePosition, final String sortBy, final Date dateFrom, final Date dateTo) {
		List<Object> params = new ArrayList<Object>();
		StringBuilder sql = new StringBuilder(SELECT + from());
		user(sql, params, userId);
		eq(sql, params, "X.STATUS", filePosition);
		between(sql, params, "X.CREATED", dateFrom, dateTo);
		return query("SELECT * FROM (" + sql + ") L" + orderBy(sortBy, false, "CREATED"), params.toArray());
	}

	/** Whether the file of the space is logged with that status to the member's device. */
	public boolean isAlreadyXfered(final String spaceId, final String fileId, final String memberId, final String deviceId, final byte status) {
		return exists("SELECT 1 FROM " + xferLogs() + " WHERE SPACEID = ? AND FILEID = ? AND TOUSERID = ? AND TODEVICEID = ? AND STATUS = ?", spaceId, fileId, memberId, deviceId, status);
	}

	/** Deletes the logs of a space. */
	public void deleteXferLogs(final String spaceId) {
		update("DELETE FROM " + xferLogs() + " WHERE SPACEID = ?", spaceId);
	}

	/** Deletes the logs of a sender in a space. */
	public void deleteXferLogs(final String senderId, final String spaceId) {
		update("DELETE FROM " + xferLogs() + " WHERE FROMUSERID = ? AND SPACEID = ?", senderId, spaceId);
	}

	/** Deletes the logs of a sender to a receiver in a space. */
	public void deleteXferLogs(final String senderId, final String spaceId, final String receiverId) {
		update("DELETE FROM " + xferLogs() + " WHERE FROMUSERID = ? AND SPACEID = ? AND TOUSERID = ?", senderId, spaceId, receiverId);
	}

	/** The number of logs of a sender with a status. */
	public int getXfersLogsCount(String sender, byte status) {
		return count("SELECT COUNT(*) FROM " + xferLogs() + " WHERE FROMUSERID = ? AND STATUS = ?", sender, status);
	}

	/** The number of logs of a sender in a space to a receiver with a status; null takes every space or receiver. */
	public int getXfersLogsCount(String sender, String spaceId, String receiverId, byte status) {
		List<Object> params = new ArrayList<Object>();
		StringBuilder sql = new StringBuilder("SELECT COUNT(*) FROM " + xferLogs() + " WHERE FROMUSERID = ?");
		params.add(sender);
		eq(sql, params, "SPACEID", spaceId);
		eq(sql, params, "TOUSERID", receiverId);
		eq(sql, params, "STATUS", status);
		return count(sql.toString(), params.toArray());
	}

	/** The number of logs of a user (either end) of a file with that name, size and type, and a status. */
	public int getFileXfersLogsCountByKey(String userId, String fileName, String fileSize, String fileType, byte status) {
		return count("SELECT COUNT(*) FROM " + xferLogs() + " WHERE (FROMUSERID = ? OR TOUSERID = ?) AND FILENAME = ? AND SIZE = ? AND FILETYPE = ? AND STATUS = ?",
				userId, userId, fileName, Long.parseLong(fileSize), fileType, status);
	}

	private static void user(StringBuilder sql, List<Object> params, String userId) {
		if (userId == null) return;
		sql.append(" AND (X.FROMUSERID = ? OR X.TOUSERID = ?)");
		params.add(userId);
		params.add(userId);
	}

	/** The user and device of "userId/deviceId"; the device is null when there is no slash. */
	private static String[] split(String who) {
		if (who == null) return new String[2];
		int slash = who.indexOf('/');
		return slash < 0 ? new String[] { who, null } : new String[] { who.substring(0, slash), who.substring(slash + 1) };
	}
}
