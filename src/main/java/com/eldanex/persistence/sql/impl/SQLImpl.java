package com.eldanex.persistence.sql.impl;

import com.eldanex.base.impl.SQLHelper;
import com.eldanex.base.service.IDatabaseService;
import com.eldanex.base.util.IPagedResult;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The schema and the statement helpers of the SQL persistence classes. Values always go in as
 * PreparedStatement parameters. Column names are the record keys of IFile, ISpace, IUser and
 * IMessage. Tables are created on first use. The tables of one space are named SQLHelper.tableNameAndIDToString(spaceId, KIND).
 * A failing statement throws IllegalStateException with the SQLException as its cause.
 */
abstract class SQLImpl {

	static final String SPACES = "SPACES";
	static final String SPACES_DDL = "SPACEID VARCHAR PRIMARY KEY, SUBJECT VARCHAR, DESCRIPTION VARCHAR, USERNAME VARCHAR, PARENTID VARCHAR, SENDSTATUS TINYINT, CREATED BIGINT, UPDATED BIGINT";
	static final String SPACEOPTIONS = "SPACEOPTIONS";
	static final String SPACEOPTIONS_DDL = "SPACEID VARCHAR, NAME VARCHAR, \"VALUE\" VARCHAR, PRIMARY KEY (SPACEID, NAME)";
	static final String SENDCOMPLETED = "SENDCOMPLETED";
	static final String SENDCOMPLETED_DDL = "USERID VARCHAR, SPACEID VARCHAR, SEND VARCHAR, PRIMARY KEY (USERID, SPACEID, SEND)";
	static final String MEMBERS = "MEMBERS";
	static final String MEMBERS_DDL = "SPACEID VARCHAR, USERID VARCHAR, DEVICEID VARCHAR, PRIMARY KEY (SPACEID, USERID, DEVICEID)";
	static final String PENDINGFILES = "PENDINGFILES";
	static final String PENDINGFILES_DDL = "SPACEID VARCHAR, FILEID VARCHAR, USERID VARCHAR, DEVICEID VARCHAR, STATUS TINYINT, CREATED BIGINT, PRIMARY KEY (SPACEID, FILEID, USERID, DEVICEID)";
	static final String PREFERENCES = "PREFERENCES";
	static final String PREFERENCES_DDL = "NAME VARCHAR PRIMARY KEY, \"VALUE\" VARCHAR";
	static final String ERRORS = "ERRORS";
	static final String ERRORS_DDL = "SPACEID VARCHAR, ERRORID VARCHAR, FILEID VARCHAR, FOLDERID VARCHAR, SPACENAME VARCHAR, FILEPATH VARCHAR, FILENAME VARCHAR, ERROR VARCHAR, DISCOVEREDAT BIGINT";
	static final String XFERLOGS = "XFERLOGS";
	static final String XFERLOGS_DDL = "FILEID VARCHAR, SPACEID VARCHAR, STATUS TINYINT, FROMUSERID VARCHAR, FROMDEVICEID VARCHAR, TOUSERID VARCHAR, TODEVICEID VARCHAR, FILENAME VARCHAR, URI VARCHAR, HASH VARCHAR, FILETYPE VARCHAR, CREATED BIGINT, SIZE BIGINT, PARTS INT, FROMIP VARCHAR, TOIP VARCHAR, SERVERPORT VARCHAR, CONNECTION VARCHAR, TIMETAKEN BIGINT, BANDWIDTH BIGINT, ARCHIVED VARCHAR DEFAULT 'false'";
	static final String COMPRESSION = "COMPRESSION";
	static final String COMPRESSION_DDL = "SPACEID VARCHAR, FILEID VARCHAR, COMPRESSEDSIZE BIGINT, SIZE BIGINT, RATIO INT, USERID VARCHAR, DEVICEID VARCHAR, NAME VARCHAR, FILETYPE VARCHAR, TYPE TINYINT, CREATED BIGINT, CYEAR INT, CMONTH INT";
	static final String MESSAGEFILES = "MESSAGEFILES";
	static final String MESSAGEFILES_DDL = "FILEID BIGINT, SPACEID VARCHAR, MESSAGES VARCHAR";

	/** Kinds of the tables each space has of its own. */
	static final String FILES = "FILES";
	static final String FILES_DDL = "SPACEID VARCHAR, FILEID VARCHAR PRIMARY KEY, FILENAME VARCHAR, SIZE BIGINT, HASH VARCHAR, MODIFIED BIGINT, CREATED BIGINT, CREATEDBY VARCHAR, STATUS TINYINT, URI VARCHAR, PARENTURIID VARCHAR, ISFOLDER BOOLEAN DEFAULT FALSE, ACCESSED BIGINT, COMMENTED BIGINT, BOOKMARKED BOOLEAN DEFAULT FALSE";
	static final String FOLDERS = "FOLDERS";
	static final String FOLDERS_DDL = "SPACEID VARCHAR, FILEID VARCHAR PRIMARY KEY, FILENAME VARCHAR, MODIFIED BIGINT, CREATED BIGINT, ACCESSED BIGINT, STATUS TINYINT, URI VARCHAR, PARENTURIID VARCHAR, ISFOLDER BOOLEAN DEFAULT TRUE";
	static final String DELETEDFILES = "DELETEDFILES";
	static final String DELETEDFILES_DDL = "SPACEID VARCHAR, FILEID VARCHAR, TYPE VARCHAR, DELETED BIGINT, PRIMARY KEY (FILEID, TYPE)";
	static final String MESSAGES = "MESSAGES";
	static final String MESSAGES_DDL = "SPACEID VARCHAR, MESSAGEID BIGINT PRIMARY KEY, DESCRIPTION VARCHAR, USERID VARCHAR, DEVICEID VARCHAR, ACCESSSTATUS TINYINT, FLAGS TINYINT, \"TIMESTAMP\" BIGINT";
	static final String PENDINGMESSAGES = "PENDINGMESSAGES";
	static final String PENDINGMESSAGES_DDL = "MESSAGEID BIGINT, USERID VARCHAR, DEVICEID VARCHAR, STATUS TINYINT, PRIMARY KEY (MESSAGEID, USERID, DEVICEID)";

	/** Tables known to exist. */
	private final Set<String> tables = ConcurrentHashMap.newKeySet();

	final IDatabaseService db;

	SQLImpl(IDatabaseService db) {
		this.db = db;
	}

	/** The table's name, after creating it when it does not exist yet. */
	String table(String name, String columns) {
		if (!tables.contains(name)) {
			update("CREATE TABLE IF NOT EXISTS " + name + " (" + columns + ")");
			tables.add(name);
		}
		return name;
	}

	/** The table of a kind that the space has of its own, created when missing. */
	String table(String spaceId, String kind, String columns) {
		return table(SQLHelper.tableNameAndIDToString(spaceId, kind), columns);
	}

	int update(String sql, Object... params) {
		try (Connection c = db.getConnection(); PreparedStatement ps = prepare(c, sql, params)) {
			return ps.executeUpdate();
		} catch (SQLException e) {
			throw new IllegalStateException(e.getMessage(), e);
		}
	}

	List<Map<String, String>> query(String sql, Object... params) {
		try (Connection c = db.getConnection(); PreparedStatement ps = prepare(c, sql, params); ResultSet rs = ps.executeQuery()) {
			List<Map<String, String>> list = new ArrayList<Map<String, String>>();
			ResultSetMetaData meta = rs.getMetaData();
			while (rs.next()) {
				Map<String, String> row = new LinkedHashMap<String, String>();
				for (int i = 1; i <= meta.getColumnCount(); i++) row.put(meta.getColumnLabel(i), rs.getString(i));
				list.add(row);
			}
			return list;
		} catch (SQLException e) {
			throw new IllegalStateException(e.getMessage(), e);
		}
	}

	/** The first row, or an empty map. */
	Map<String, String> first(String sql, Object... params) {
		List<Map<String, String>> rows = query(sql, params);
		return rows.isEmpty() ? new LinkedHashMap<String, String>() : rows.get(0);
	}

	/** The number in the first column of the first row. */
	int count(String sql, Object... params) {
		Map<String, String> row = first(sql, params);
		String v = row.isEmpty() ? null : row.values().iterator().next();
		return v == null ? 0 : (int) Double.parseDouble(v);
	}

	boolean exists(String sql, Object... params) {
		return !query(sql, params).isEmpty();
	}

	IPagedResult paged(String sql, int pageSize, Object... params) {
		try {
			return new PagedResult(this, sql, pageSize, params);
		} catch (SQLException e) {
			throw new IllegalStateException(e.getMessage(), e);
		}
	}

	/** An ORDER BY clause on a column name the caller gives, or on the default when it is no name. */
	static String orderBy(String column, boolean ascending, String defaultColumn) {
		if (column == null || !column.matches("[A-Za-z_][A-Za-z0-9_]*")) column = defaultColumn;
		return " ORDER BY \"" + column.toUpperCase() + "\"" + (ascending ? " ASC" : " DESC");
	}

	/** Appends " AND column = ?" and the value, unless the value is null. */
	static void eq(StringBuilder sql, List<Object> params, String column, Object value) {
		if (value == null) return;
		sql.append(" AND ").append(column).append(" = ?");
		params.add(value);
	}

	/** Appends " AND column BETWEEN ? AND ?" for the dates' milliseconds; a null date leaves that side open. */
	static void between(StringBuilder sql, List<Object> params, String column, java.util.Date from, java.util.Date to) {
		if (from != null) {
			sql.append(" AND ").append(column).append(" >= ?");
			params.add(from.getTime());
		}
		if (to != null) {
			sql.append(" AND ").append(column).append(" <= ?");
			params.add(to.getTime());
		}
	}

	/** The column names of a table definition. */
	static Set<String> columns(String ddl) {
		Set<String> names = new java.util.HashSet<String>();
		for (String column : ddl.split(",")) names.add(column.trim().split(" ")[0].replace("\"", ""));
		return names;
	}

	/** A comma-separated list of one ? a value, for IN (...). */
	static String marks(Collection<?> values) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < values.size(); i++) sb.append(i == 0 ? "?" : ",?");
		return sb.toString();
	}

	private static PreparedStatement prepare(Connection c, String sql, Object[] params) throws SQLException {
		PreparedStatement ps = c.prepareStatement(sql);
		for (int i = 0; i < params.length; i++) ps.setObject(i + 1, params[i]);
		return ps;
	}
}
