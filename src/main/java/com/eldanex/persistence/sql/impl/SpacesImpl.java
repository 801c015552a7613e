package com.eldanex.persistence.sql.impl;

import com.eldanex.base.service.IDatabaseService;
import com.eldanex.base.service.LogService;
import com.eldanex.base.util.IPagedResult;
import com.eldanex.persistence.sql.service.ISQLService;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;

/**
 * Spaces (ISpace keys), their options (name and value) and the marks that a space was sent
 * completely to a user. A null or empty status predicate takes every status.
 */
public class SpacesImpl extends SQLImpl {

	private static final String COLUMNS = "SPACEID, SUBJECT, DESCRIPTION, USERNAME, PARENTID, SENDSTATUS, CREATED, UPDATED";

	public SpacesImpl(ISQLService sqlService, IDatabaseService databaseService) {
		super(databaseService);
	}

	private String spaces() {
		return table(SPACES, SPACES_DDL);
	}

	private String options() {
		return table(SPACEOPTIONS, SPACEOPTIONS_DDL);
	}

	private String sent() {
		return table(SENDCOMPLETED, SENDCOMPLETED_DDL);
	}

	/** Adds a space; false when it cannot be added, such as when its id is taken. */
	public boolean addSpace(String sId, String sName, String sDescription, String sUserName, String pId, byte sendStatus, long dateCreated) {
		try {
			update("INSERT INTO " + spaces() + " (" + COLUMNS + ") VALUES (?, ?, ?, ?, ?, ?, ?, ?)", sId, sName, sDescription, sUserName, pId, sendStatus, dateCreated, dateCreated);
			return true;
		} catch (IllegalStateException e) {
			LogService.log("cannot add space " + sId + ": " + e.getMessage(), Level.WARNING);
			return false;
		}
	}

	/** Every space, oldest first. */
	public List<Map<String, String>> getSpaces() {
		return query("SELECT " + COLUMNS + " FROM " + spaces() + " ORDER BY CREATED");
	}

	/**
	 * Pages the spaces whose status is in criteria, whose subject or description holds every
	 * keyword (ignoring case) and whose columns hold the values statusUpdateMap gives them. sql, when
	 * given, is a further SQL condition on the space columns. With isForCount the one page holds
	 * a single row: COUNT, the number of such spaces.
	 */
	public IPagedResult getSpacesPagedResult(String sql, Collection<Byte> criteria, Collection<String> keywords,
			Map<String, String> statusUpdateMap, String sortColumn, boolean ascending, final int rowsPerPage, final boolean isForCount) {
		List<Object> params = new ArrayList<Object>();
		StringBuilder where = where(criteria, params);
		if (keywords != null) {
			for (String keyword : keywords) {
				where.append(" AND (LOWER(SUBJECT) LIKE ? OR LOWER(DESCRIPTION) LIKE ?)");
				params.add("%" + keyword.toLowerCase() + "%");
				params.add("%" + keyword.toLowerCase() + "%");
			}
		}
		if (sql != null && !sql.trim().isEmpty()) where.append(" AND (").append(sql).append(")");
		return paged(select(where, statusUpdateMap, params, sortColumn, ascending, isForCount), rowsPerPage, params.toArray());
	}

	/** The spaces whose columns hold the values statusUpdateMap gives them; with isForCount one row, COUNT. */
	public List<Map<String, String>> getSpaces(Map<String, String> statusUpdateMap, String sortColumn, boolean ascending, boolean isForCount) {
		List<Object> params = new ArrayList<Object>();
		return query(select(new StringBuilder(" WHERE 1=1"), statusUpdateMap, params, sortColumn, ascending, isForCount), params.toArray());
	}

	/** The spaces whose status is in predicate, sorted by the column sOrderBy (CREATED when none). */
	public List<Map<String, String>> getSpaces(final Collection<Byte> predicate, final String sOrderBy, final boolean ascending) {
		List<Object> params = new ArrayList<Object>();
		return query("SELECT " + COLUMNS + " FROM " + spaces() + where(predicate, params) + orderBy(sOrderBy, ascending, "CREATED"), params.toArray());
	}

	/** Pages the spaces of one status, newest first, 100 a page. */
	public IPagedResult getSpaces(final byte predicate) {
		return paged("SELECT " + COLUMNS + " FROM " + spaces() + " WHERE SENDSTATUS = ? ORDER BY CREATED DESC", 100, predicate);
	}

	/** The spaces whose status is in predicate, created from one date to another (both included; null leaves that side open). */
	public List<Map<String, String>> getSpacesBetweenDates(final Collection<Byte> predicate, final Calendar dateCreatedFrom, final Calendar dateCreatedTo) {
		List<Object> params = new ArrayList<Object>();
		StringBuilder where = where(predicate, params);
		between(where, params, "CREATED", dateCreatedFrom == null ? null : dateCreatedFrom.getTime(), dateCreatedTo == null ? null : dateCreatedTo.getTime());
		return query("SELECT " + COLUMNS + " FROM " + spaces() + where + " ORDER BY CREATED", params.toArray());
	}

	/** The space, or an empty map. */
	public Map<String, String> getSpaceById(final String spaceId) {
		return first("SELECT " + COLUMNS + " FROM " + spaces() + " WHERE SPACEID = ?", spaceId);
	}

	/** The number of spaces whose status is in predicate. */
	public int getUnreadSpaces(final Collection<Byte> predicate) {
		List<Object> params = new ArrayList<Object>();
		return count("SELECT COUNT(*) FROM " + spaces() + where(predicate, params), params.toArray());
	}

	public void deleteSpace(String spaceId) {
		update("DELETE FROM " + spaces() + " WHERE SPACEID = ?", spaceId);
	}

	/** Sets the subject and description, and the time of update. */
	public void updateSpace(String spaceId, String name, String description) {
		update("UPDATE " + spaces() + " SET SUBJECT = ?, DESCRIPTION = ?, UPDATED = ? WHERE SPACEID = ?", name, description, System.currentTimeMillis(), spaceId);
	}

	/** Sets an option of a space, replacing its value before. */
	public void updateSpaceOption(String spaceId, String key, String value) {
		update("MERGE INTO " + options() + " (SPACEID, NAME, \"VALUE\") KEY (SPACEID, NAME) VALUES (?, ?, ?)", spaceId, key, value);
	}

	/** Deletes the options of a space. */
	public void deleteSpaceOptions(String spaceId) {
		update("DELETE FROM " + options() + " WHERE SPACEID = ?", spaceId);
	}

	/** The options of a space, name to value. */
	public Map<String, String> getSpaceOptions(String spaceId) {
		Map<String, String> map = new HashMap<String, String>();
		for (Map<String, String> row : query("SELECT NAME, \"VALUE\" FROM " + options() + " WHERE SPACEID = ?", spaceId)) {
			map.put(row.get("NAME"), row.get("VALUE"));
		}
		return map;
	}

	/** The value of an option of a space, or null. */
	public String getSpaceOption(String spaceId, String optionId) {
		return first("SELECT \"VALUE\" FROM " + options() + " WHERE SPACEID = ? AND NAME = ?", spaceId, optionId).get("VALUE");
	}

	/** Sets the time of update to now. */
	public void updateSpaceTimeStamp(String spaceId) {
		update("UPDATE " + spaces() + " SET UPDATED = ? WHERE SPACEID = ?", System.currentTimeMillis(), spaceId);
	}

	/**
	 * The spaces of senderId (their USERNAME; every space when null) with a status in predicate that
	 * are not marked sent completely to receiverId.
	 */
	public List<Map<String, String>> getUnSentSpacesForUser(final String senderId, final String receiverId, final Collection<Byte> predicate) {
		List<Object> params = new ArrayList<Object>();
		StringBuilder where = where(predicate, params);
		eq(where, params, "USERNAME", senderId);
		where.append(" AND NOT EXISTS (SELECT 1 FROM ").append(sent()).append(" C WHERE C.SPACEID = S.SPACEID AND C.USERID = ?)");
		params.add(receiverId);
		return query("SELECT " + COLUMNS + " FROM " + spaces() + " S" + where + " ORDER BY CREATED", params.toArray());
	}

	/** The number of messages (comments) of a space. */
	public int getCommentsCount(final String spaceID) {
		return count("SELECT COUNT(*) FROM " + table(spaceID, MESSAGES, MESSAGES_DDL));
	}

	public void addSendCompleted(String userID, String spaceID, String send) {
		update("MERGE INTO " + sent() + " (USERID, SPACEID, SEND) KEY (USERID, SPACEID, SEND) VALUES (?, ?, ?)", userID, spaceID, send);
	}

	public boolean isSendCompleted(String userID, String spaceID, String send) {
		return exists("SELECT 1 FROM " + sent() + " WHERE USERID = ? AND SPACEID = ? AND SEND = ?", userID, spaceID, send);
	}

	public void deleteSendCompleted(String userID, String spaceID, String send) {
		update("DELETE FROM " + sent() + " WHERE USERID = ? AND SPACEID = ? AND SEND = ?", userID, spaceID, send);
	}

	private static StringBuilder where(Collection<Byte> predicate, List<Object> params) {
		StringBuilder where = new StringBuilder(" WHERE 1=1");
		if (predicate != null && !predicate.isEmpty()) {
			where.append(" AND SENDSTATUS IN (").append(marks(predicate)).append(")");
			params.addAll(predicate);
		}
		return where;
	}

	private String select(StringBuilder where, Map<String, String> columnValues, List<Object> params, String sortColumn, boolean ascending, boolean isForCount) {
		if (columnValues != null) {
			for (Map.Entry<String, String> e : columnValues.entrySet()) {
				if (!e.getKey().matches("[A-Za-z_][A-Za-z0-9_]*")) continue;
				eq(where, params, "\"" + e.getKey().toUpperCase() + "\"", e.getValue());
			}
		}
		if (isForCount) return "SELECT COUNT(*) AS \"COUNT\" FROM " + spaces() + where;
		return "SELECT " + COLUMNS + " FROM " + spaces() + where + orderBy(sortColumn, ascending, "CREATED");
	}
}
