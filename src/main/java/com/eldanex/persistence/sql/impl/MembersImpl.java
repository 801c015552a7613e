package com.eldanex.persistence.sql.impl;

import com.eldanex.base.service.IDatabaseService;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

/**
 * Members of spaces: rows of SPACEID, USERID and DEVICEID. A member not yet on a known device has
 * the device "default".
 */
public class MembersImpl extends SQLImpl {

	public MembersImpl(IDatabaseService databaseService) {
		super(databaseService);
	}

	private String t() {
		return table(MEMBERS, MEMBERS_DDL);
	}

	/** Adds a member; adding one again changes nothing. */
	public void a(String spaceId, String userId, String deviceId) {
		update("MERGE INTO " + t() + " (SPACEID, USERID, DEVICEID) KEY (SPACEID, USERID, DEVICEID) VALUES (?, ?, ?)", spaceId, userId, deviceId);
	}

	/** Puts deviceId in place of the user's "default" device (any letter case) in every space. */
	public void a(String userId, String deviceId) {
		update("INSERT INTO " + t() + " (SPACEID, USERID, DEVICEID) SELECT DISTINCT SPACEID, USERID, ? FROM " + t() + " M WHERE USERID = ? AND LOWER(DEVICEID) = 'default'"
				+ " AND NOT EXISTS (SELECT 1 FROM " + t() + " X WHERE X.SPACEID = M.SPACEID AND X.USERID = M.USERID AND X.DEVICEID = ?)", deviceId, userId, deviceId);
		update("DELETE FROM " + t() + " WHERE USERID = ? AND LOWER(DEVICEID) = 'default'", userId);
	}

	/** Deletes every member of a space. */
	public void a(String spaceId) {
		update("DELETE FROM " + t() + " WHERE SPACEID = ?", spaceId);
	}

	public void b(String spaceId, String userId, String deviceId) {
		update("DELETE FROM " + t() + " WHERE SPACEID = ? AND USERID = ? AND DEVICEID = ?", spaceId, userId, deviceId);
	}

	/** The members of a space. */
	public List<Map<String, String>> b(String spaceId) {
		return query("SELECT SPACEID, USERID, DEVICEID FROM " + t() + " WHERE SPACEID = ? ORDER BY USERID, DEVICEID", spaceId);
	}

	/** The spaces a user is a member of: the member row with the space's record. */
	public List<Map<String, String>> c(String userId) {
		return c(userId, null);
	}

	/** The same, of one device of the user only, unless deviceId is null. */
	public List<Map<String, String>> c(String userId, String deviceId) {
		List<Object> params = new ArrayList<Object>(Arrays.asList(userId));
		StringBuilder sql = new StringBuilder("SELECT M.SPACEID, M.USERID, M.DEVICEID, S.SUBJECT, S.DESCRIPTION, S.USERNAME, S.PARENTID, S.SENDSTATUS, S.CREATED, S.UPDATED FROM " + t()
				+ " M LEFT JOIN " + table(SPACES, SPACES_DDL) + " S ON S.SPACEID = M.SPACEID WHERE M.USERID = ?");
		eq(sql, params, "M.DEVICEID", deviceId);
		return query(sql + " ORDER BY M.SPACEID", params.toArray());
	}

	public boolean c(String spaceId, String userId, String deviceId) {
		return exists("SELECT 1 FROM " + t() + " WHERE SPACEID = ? AND USERID = ? AND DEVICEID = ?", spaceId, userId, deviceId);
	}

	/** Every member row of a user. */
	public List<Map<String, String>> d(String userId) {
		return query("SELECT SPACEID, USERID, DEVICEID FROM " + t() + " WHERE USERID = ? ORDER BY SPACEID", userId);
	}
}
