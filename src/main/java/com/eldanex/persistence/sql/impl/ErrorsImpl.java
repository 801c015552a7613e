package com.eldanex.persistence.sql.impl;

import com.eldanex.base.service.IDatabaseService;
import com.eldanex.base.util.IPagedResult;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Errors found in the files of spaces. Keys: SPACEID, ERRORID (the kind of error), FILEID,
 * FOLDERID, SPACENAME, FILEPATH, FILENAME, ERROR (the details) and DISCOVEREDAT (milliseconds).
 */
public class ErrorsImpl extends SQLImpl {

	private static final String SELECT = "SELECT SPACEID, ERRORID, FILEID, FOLDERID, SPACENAME, FILEPATH, FILENAME, ERROR, DISCOVEREDAT FROM ";

	public ErrorsImpl(IDatabaseService databaseService) {
		super(databaseService);
	}

	private String errors() {
		return table(ERRORS, ERRORS_DDL);
	}

	public void add(String spaceId, String errorId, String fileId, String folderId, String spaceName, String filePath, String fileName, String error, long discoveredAt) {
		update("INSERT INTO " + errors() + " (SPACEID, ERRORID, FILEID, FOLDERID, SPACENAME, FILEPATH, FILENAME, ERROR, DISCOVEREDAT) VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?)",
				spaceId, errorId, fileId, folderId, spaceName, filePath, fileName, error, discoveredAt);
	}

	/**
	 * The errors of a space (every space when null), oldest first. With deleteImmediate they are
	 * read at once and deleted, and the result pages what was read.
	 */
	public IPagedResult getAll(String spaceId, boolean deleteImmediate, int pageSize) {
		StringBuilder where = new StringBuilder(" WHERE 1=1");
		List<Object> params = new ArrayList<Object>();
		eq(where, params, "SPACEID", spaceId);
		String sql = SELECT + errors() + where + " ORDER BY DISCOVEREDAT";
		if (!deleteImmediate) return paged(sql, pageSize, params.toArray());
		List<Map<String, String>> rows = query(sql, params.toArray());
		update("DELETE FROM " + errors() + where, params.toArray());
		return new PagedResult(rows, pageSize);
	}

	/** The errors of one kind in a space, oldest first. */
	public IPagedResult get(String spaceId, String errorId, int pageSize) {
		return paged(SELECT + errors() + " WHERE SPACEID = ? AND ERRORID = ? ORDER BY DISCOVEREDAT", pageSize, spaceId, errorId);
	}

	/** The errors found from one time to another (milliseconds, both included), oldest first. */
	public IPagedResult get(long from, long to, int pageSize) {
		return paged(SELECT + errors() + " WHERE DISCOVEREDAT BETWEEN ? AND ? ORDER BY DISCOVEREDAT", pageSize, from, to);
	}

	public void deleteAll() {
		update("DELETE FROM " + errors());
	}

	/** Deletes the errors of one kind in a space. */
	public void deleteByKey(String spaceId, String type) {
		update("DELETE FROM " + errors() + " WHERE SPACEID = ? AND ERRORID = ?", spaceId, type);
	}

	/** Deletes the errors of a kind in a space for one file with those details. */
	public void delete(String spaceId, String errorId, String fileName, String errorDetails) {
		update("DELETE FROM " + errors() + " WHERE SPACEID = ? AND ERRORID = ? AND FILENAME = ? AND ERROR = ?", spaceId, errorId, fileName, errorDetails);
	}
}
