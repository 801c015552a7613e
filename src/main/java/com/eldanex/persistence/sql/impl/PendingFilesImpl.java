package com.eldanex.persistence.sql.impl;

import com.eldanex.base.service.IDatabaseService;
import com.eldanex.base.service.IFile;
import com.eldanex.base.service.ISpace;
import com.eldanex.base.util.IPagedResult;
import com.eldanex.persistence.sql.service.ISQLService;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

/**
 * Files still to be transferred between this device and another: rows of SPACEID, FILEID, USERID,
 * DEVICEID (the other end), STATUS and CREATED (milliseconds). An entry with the status pending
 * send or sent is a file to send to that member; one with pending receive, a file to receive from
 * it. Queries take every space when spaceId is null; deletes match the space given.
 */
public class PendingFilesImpl extends SQLImpl {

	private static final String COLUMNS = "P.SPACEID, P.FILEID, P.USERID, P.DEVICEID, P.STATUS, P.CREATED";
	/** Page size of the queries that take none. */
	private static final int PAGE = 100;

	public PendingFilesImpl(ISQLService sqlService, IDatabaseService databaseService) {
		super(databaseService);
	}

	private String pendingFiles() {
		return table(PENDINGFILES, PENDINGFILES_DDL);
	}

	/** Queues a file for a member's device, replacing its entry before. */
	public void add(String spaceId, String fileId, String userId, String deviceId, byte status, long created) {
		update("MERGE INTO " + pendingFiles() + " (SPACEID, FILEID, USERID, DEVICEID, STATUS, CREATED) KEY (SPACEID, FILEID, USERID, DEVICEID) VALUES (?, ?, ?, ?, ?, ?)",
				spaceId, fileId, userId, deviceId, status, created);
	}

	/** Deletes the entries of a file. */
	public void deleteFile(String spaceId, String fileId) {
		update("DELETE FROM " + pendingFiles() + " WHERE SPACEID = ? AND FILEID = ?", spaceId, fileId);
	}

	/** Deletes the entries of a space. */
	public void deletePending(String spaceId) {
		update("DELETE FROM " + pendingFiles() + " WHERE SPACEID = ?", spaceId);
	}

	/**
	 * Deletes the member device's entry of the file in the direction of type: a send (pending send
	 * or sent) or a receive (pending receive or received).
	 */
	public void deletePendingFile(String spaceId, String fileId, String memberId, String memberDeviceId, byte type) {
		List<Object> params = new ArrayList<Object>(Arrays.asList(spaceId, fileId, memberId, memberDeviceId));
		boolean send = type == IFile.FILE_STATUS_PENDING_SEND || type == IFile.FILE_STATUS_SENT;
		boolean receive = type == IFile.FILE_STATUS_PENDING_RECEIVE || type == IFile.FILE_STATUS_RECEIVED;
		String status = send || receive ? " AND STATUS IN (?, ?)" : " AND STATUS = ?";
		if (send) params.addAll(Arrays.asList(IFile.FILE_STATUS_PENDING_SEND, IFile.FILE_STATUS_SENT));
		else if (receive) params.addAll(Arrays.asList(IFile.FILE_STATUS_PENDING_RECEIVE, IFile.FILE_STATUS_RECEIVED));
		else params.add(type);
		update("DELETE FROM " + pendingFiles() + " WHERE SPACEID = ? AND FILEID = ? AND USERID = ? AND DEVICEID = ?" + status, params.toArray());
	}

	/** Whether the file is to be sent to any device. */
	public boolean isPendingSend(String spaceId, String fileId) {
		return exists("SELECT 1 FROM " + pendingFiles() + " WHERE SPACEID = ? AND FILEID = ? AND STATUS IN (?, ?)", spaceId, fileId, IFile.FILE_STATUS_PENDING_SEND, IFile.FILE_STATUS_SENT);
	}

	/** Whether the file is to be received. */
	public boolean isPendingReceive(String spaceId, String fileId) {
		return exists("SELECT 1 FROM " + pendingFiles() + " WHERE SPACEID = ? AND FILEID = ? AND STATUS = ?", spaceId, fileId, IFile.FILE_STATUS_PENDING_RECEIVE);
	}

	/** Whether the file is to be sent to the device. */
	public boolean isPendingSend(String spaceId, String fileId, String deviceId) {
		return exists("SELECT 1 FROM " + pendingFiles() + " WHERE SPACEID = ? AND FILEID = ? AND DEVICEID = ? AND STATUS IN (?, ?)", spaceId, fileId, deviceId, IFile.FILE_STATUS_PENDING_SEND, IFile.FILE_STATUS_SENT);
	}

	/**
	 * Pages, oldest first, a member's entries (every member's when null) of the status created at
	 * or after startTime, inward (receives) or outward (sends). The status pending send takes sent
	 * too.
	 */
	public IPagedResult getFilesByStatus(String spaceId, boolean inward, String memberId, byte fileStatus, long startTime) throws Exception {
		List<Object> params = new ArrayList<Object>();
		StringBuilder sql = select(spaceId, fileStatus, startTime, params);
		sql.append(" AND P.STATUS IN (?, ?)");
		if (inward) params.addAll(Arrays.asList(IFile.FILE_STATUS_PENDING_RECEIVE, IFile.FILE_STATUS_RECEIVED));
		else params.addAll(Arrays.asList(IFile.FILE_STATUS_PENDING_SEND, IFile.FILE_STATUS_SENT));
		eq(sql, params, "P.USERID", memberId);
		return paged(sql + " ORDER BY P.CREATED", PAGE, params.toArray());
	}

	public IPagedResult getFilesByStatus(String spaceId, boolean inward, byte fileStatus, long startTime) throws Exception {
		return getFilesByStatus(spaceId, inward, null, fileStatus, startTime);
	}

	/**
	 * Pages, oldest first, the entries of the status created at or after startTime, other than the
	 * local device's own and those of the excluded files (comma-separated ids).
	 */
	public IPagedResult getFilesByStatus(String spaceId, byte fileStatus, String localDeviceId, String excluded, long startTime) throws Exception {
		List<Object> params = new ArrayList<Object>();
		StringBuilder sql = select(spaceId, fileStatus, startTime, params);
		notDevice(sql, params, localDeviceId);
		excluded(sql, params, excluded);
		return paged(sql + " ORDER BY P.CREATED", PAGE, params.toArray());
	}

	/** The files to send, created at or after startTime, other than to the excluded user (on the excluded device when given). */
	public List<Map<String, String>> getUnsentFiles(String spaceId, String excludeUserId, String excludeDeviceId, long startTime) {
		List<Object> params = new ArrayList<Object>();
		StringBuilder sql = select(spaceId, IFile.FILE_STATUS_PENDING_SEND, startTime, params);
		if (excludeUserId != null && excludeDeviceId != null) {
			sql.append(" AND NOT (P.USERID = ? AND P.DEVICEID = ?)");
			params.add(excludeUserId);
			params.add(excludeDeviceId);
		} else if (excludeUserId != null) {
			sql.append(" AND P.USERID <> ?");
			params.add(excludeUserId);
		}
		return query(sql + " ORDER BY P.CREATED", params.toArray());
	}

	/** The files to send to a member, created at or after timeStamp. */
	public List<Map<String, String>> getUnsentFiles(String spaceId, String memberId, long timeStamp) {
		List<Object> params = new ArrayList<Object>();
		StringBuilder sql = select(spaceId, IFile.FILE_STATUS_PENDING_SEND, timeStamp, params);
		sql.append(" AND P.USERID = ?");
		params.add(memberId);
		return query(sql + " ORDER BY P.CREATED", params.toArray());
	}

	/**
	 * The next files to receive (at most limit, all when limit is 0 or less), oldest first: from the
	 * member (any when null), created at or after startTime, but for the excluded files
	 * (comma-separated ids). With getSpace each entry has the space's channel option
	 * (ISpace.SPACE_OPTION_CHANNEL).
	 */
	public List<Map<String, String>> getNextPendingReceives(int limit, String spaceId, String memberId, long startTime, String excluded, boolean getSpace) {
		List<Object> params = new ArrayList<Object>();
		String sql = receives(spaceId, memberId, startTime, excluded, getSpace, params) + " ORDER BY P.CREATED";
		if (limit > 0) {
			sql += " FETCH FIRST ? ROWS ONLY";
			params.add(limit);
		}
		return query(sql, params.toArray());
	}

	/** The same entries, limit a page. */
	public IPagedResult getNextPendingReceivesPagedResult(int limit, String spaceId, String memberId, long startTime, String excluded, boolean getSpace) {
		List<Object> params = new ArrayList<Object>();
		return paged(receives(spaceId, memberId, startTime, excluded, getSpace, params) + " ORDER BY P.CREATED", limit, params.toArray());
	}

	/** Whether more than limit files are to be received from the member. */
	public boolean hasNextPendingReceive(int limit, String spaceId, String memberId) {
		List<Object> params = new ArrayList<Object>();
		StringBuilder sql = select(spaceId, IFile.FILE_STATUS_PENDING_RECEIVE, 0, params);
		eq(sql, params, "P.USERID", memberId);
		return count("SELECT COUNT(*) FROM (" + sql + ") R", params.toArray()) > limit;
	}

	/** Whether a file is to be received from the member in a space whose channel option is channel. */
	public boolean hasNextPendingReceive(String spaceId, String memberId, String channel) {
		List<Object> params = new ArrayList<Object>();
		String sql = receives(spaceId, memberId, 0, null, true, params) + " AND O.\"VALUE\" = ?";
		params.add(channel);
		return exists(sql, params.toArray());
	}

	/** Deletes the entries of a member's device in a space. */
	public void deletePending(String spaceId, String memberId, String memberDeviceId) {
		update("DELETE FROM " + pendingFiles() + " WHERE SPACEID = ? AND USERID = ? AND DEVICEID = ?", spaceId, memberId, memberDeviceId);
	}

	/** Deletes the entries of a device in a space. */
	public void deleteDevicePending(String spaceId, String memberDeviceId) {
		update("DELETE FROM " + pendingFiles() + " WHERE SPACEID = ? AND DEVICEID = ?", spaceId, memberDeviceId);
	}

	/** The entries to send the file to devices other than localDevice, to the member only when given. */
	public List<Map<String, String>> getPendingSends(String spaceId, String fileId, String localDevice, String memberId) {
		List<Object> params = new ArrayList<Object>();
		StringBuilder sql = select(spaceId, IFile.FILE_STATUS_PENDING_SEND, 0, params);
		eq(sql, params, "P.FILEID", fileId);
		notDevice(sql, params, localDevice);
		eq(sql, params, "P.USERID", memberId);
		return query(sql + " ORDER BY P.CREATED", params.toArray());
	}

	/** The number of entries of the type (pending send takes sent too). */
	public int getPendingCount(String spaceId, byte pendingType) {
		List<Object> params = new ArrayList<Object>();
		return count("SELECT COUNT(*) FROM (" + select(spaceId, pendingType, 0, params) + ") R", params.toArray());
	}

	/** SELECT of the entries of the space and status created at or after startTime. */
	private StringBuilder select(String spaceId, byte status, long startTime, List<Object> params) {
		StringBuilder sql = new StringBuilder("SELECT " + COLUMNS + " FROM " + pendingFiles() + " P WHERE P.CREATED >= ?");
		params.add(startTime);
		eq(sql, params, "P.SPACEID", spaceId);
		if (status == IFile.FILE_STATUS_PENDING_SEND) {
			sql.append(" AND P.STATUS IN (?, ?)");
			params.add(IFile.FILE_STATUS_PENDING_SEND);
			params.add(IFile.FILE_STATUS_SENT);
		} else {
			eq(sql, params, "P.STATUS", status);
		}
		return sql;
	}

	private String receives(String spaceId, String memberId, long startTime, String excluded, boolean getSpace, List<Object> params) {
		StringBuilder sql = select(spaceId, IFile.FILE_STATUS_PENDING_RECEIVE, startTime, params);
		if (getSpace) {
			String join = ", O.\"VALUE\" AS " + ISpace.SPACE_OPTION_CHANNEL + " FROM " + pendingFiles() + " P LEFT JOIN " + table(SPACEOPTIONS, SPACEOPTIONS_DDL)
					+ " O ON O.SPACEID = P.SPACEID AND O.NAME = ?";
			sql.replace(0, sql.indexOf(" WHERE"), "SELECT " + COLUMNS + join);
			params.add(0, ISpace.SPACE_OPTION_CHANNEL);
		}
		eq(sql, params, "P.USERID", memberId);
		excluded(sql, params, excluded);
		return sql.toString();
	}

	private static void notDevice(StringBuilder sql, List<Object> params, String deviceId) {
		if (deviceId == null) return;
		sql.append(" AND P.DEVICEID <> ?");
		params.add(deviceId);
	}

	private static void excluded(StringBuilder sql, List<Object> params, String excluded) {
		if (excluded == null || excluded.trim().isEmpty()) return;
		List<String> ids = new ArrayList<String>();
		for (String id : excluded.split(",")) if (!id.trim().isEmpty()) ids.add(id.trim());
		sql.append(" AND P.FILEID NOT IN (").append(marks(ids)).append(")");
		params.addAll(ids);
	}
}
