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

	private String members() {
		return table(MEMBERS, MEMBERS_DDL);
	}

	/** Adds a member; adding one again changes nothing. */
	public void addMember(String spaceId, String userId, String deviceId) {
		update("MERGE INTO " + members() + " (SPACEID, USERID, DEVICEID) KEY (SPACEID, USERID, DEVICEID) VALUES (?, ?, ?)", spaceId, userId, deviceId);
	}

	/** Puts deviceId in place of the user's "default" device (any letter case) in every space. */
	public void replaceDefaultDeviceWithDeviceID(String userId, String deviceId) {
		update("INSERT INTO " + members() + " (SPACEID, USERID, DEVICEID) SELECT DISTINCT SPACEID, USERID, ? FROM " + members() + " M WHERE USERID = ? AND LOWER(DEVICEID) = 'default'"
				+ " AND NOT EXISTS (SELECT 1 FROM " + members() + " X WHERE X.SPACEID = M.SPACEID AND X.USERID = M.USERID AND X.DEVICEID = ?)", deviceId, userId, deviceId);
		update("DELETE FROM " + members() + " WHERE USERID = ? AND LOWER(DEVICEID) = 'default'", userId);
	}

	/** Deletes every member of a space. */
	public void deleteMembers(String spaceId) {
		update("DELETE FROM " + members() + " WHERE SPACEID = ?", spaceId);
	}

	public void deleteMember(String spaceId, String userId, String deviceId) {
		update("DELETE FROM " + members() + " WHERE SPACEID = ? AND USERID = ? AND DEVICEID = ?", spaceId, userId, deviceId);
	}

	/** The members of a space. */
	public List<Map<String, String>> getMembers(String spaceId) {
		return query("SELECT SPACEID, USERID, DEVICEID FROM " + members() + " WHERE SPACEID = ? ORDER BY USERID, DEVICEID", spaceId);
	}

	/** The spaces a user is a member of: the member row with the space's record. */
	public List<Map<String, String>> getSpaces(String userId) {
		return getSpaces(userId, null);
	}

	/** The same, of one device of the user only, unless deviceId is null. */
	public List<Map<String, String>> getSpaces(String userId, String deviceId) {
		List<Object> params = new ArrayList<Object>(Arrays.asList(userId));
		StringBuilder sql = new StringBuilder("SELECT M.SPACEID, M.USERID, M.DEVICEID, S.SUBJECT, S.DESCRIPTION, S.USERNAME, S.PARENTID, S.SENDSTATUS, S.CREATED, S.UPDATED FROM " + members()
				+ " M LEFT JOIN " + table(SPACES, SPACES_DDL) + " S ON S.SPACEID = M.SPACEID WHERE M.USERID = ?");
		eq(sql, params, "M.DEVICEID", deviceId);
		return query(sql + " ORDER BY M.SPACEID", params.toArray());
	}

	public boolean isMember(String spaceId, String userId, String deviceId) {
		return exists("SELECT 1 FROM " + members() + " WHERE SPACEID = ? AND USERID = ? AND DEVICEID = ?", spaceId, userId, deviceId);
	}

	/** Every member row of a user. */
	public List<Map<String, String>> getMembersOfUser(String userId) {
		return query("SELECT SPACEID, USERID, DEVICEID FROM " + members() + " WHERE USERID = ? ORDER BY SPACEID", userId);
	}
}
