package com.eldanex.persistence.sql.impl;

import com.eldanex.base.service.IDatabaseService;
import com.eldanex.base.util.IPagedResult;
import com.eldanex.persistence.sql.service.ISQLService;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The files, folders and deleted files of each space, in tables of the space's own. File and
 * folder rows have the IFile keys (a folder's id is its FILEID, ISFOLDER tells them apart) and
 * ACCESSED, COMMENTED (milliseconds) and BOOKMARKED; deleted files have FILEID, TYPE and DELETED.
 * A null parent or filter takes every one.
 */
public class FilesImpl extends SQLImpl {

	private static final Set<String> FILE_COLUMNS = columns(FILES_DDL);
	private static final Set<String> FOLDER_COLUMNS = columns(FOLDERS_DDL);
	/** Page size of the queries that take none. */
	private static final int PAGE = 100;

	public FilesImpl(ISQLService sqlService, IDatabaseService databaseService) {
		super(databaseService);
	}

	private String files(String spaceId) {
		return table(spaceId, FILES, FILES_DDL);
	}

	private String folders(String spaceId) {
		return table(spaceId, FOLDERS, FOLDERS_DDL);
	}

	private String deleted(String spaceId) {
		return table(spaceId, DELETEDFILES, DELETEDFILES_DDL);
	}

	/** Adds a file, or replaces the record of the same id; its URI is its name. */
	public boolean addFile(String spaceId, String fileId, String fileName, long fileSize, String fileHash, long mtime, long createdAt, String createdBy, byte status) {
		return update("MERGE INTO " + files(spaceId) + " (SPACEID, FILEID, FILENAME, SIZE, HASH, MODIFIED, CREATED, CREATEDBY, STATUS, URI) KEY (FILEID) VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?)",
				spaceId, fileId, fileName, fileSize, fileHash, mtime, createdAt, createdBy, status, fileName) == 1;
	}

	public void deleteFile(String spaceId, String fileId) {
		update("DELETE FROM " + files(spaceId) + " WHERE FILEID = ?", fileId);
	}

	/** Deletes every file of the space. */
	public void deleteFiles(String spaceId) {
		update("DELETE FROM " + files(spaceId));
	}

	public int getFilesCount(String spaceId) {
		return count("SELECT COUNT(*) FROM " + files(spaceId));
	}

	/** The folders, then unless onlyFolders the files, in the folder parentURIID, by name. */
	public List<Map<String, String>> getFiles(String spaceId, String parentURIID, boolean onlyFolders) {
		List<Object> params = new ArrayList<Object>();
		StringBuilder where = new StringBuilder(" WHERE 1=1");
		eq(where, params, "PARENTURIID", parentURIID);
		List<Map<String, String>> list = query("SELECT * FROM " + folders(spaceId) + where + " ORDER BY FILENAME", params.toArray());
		if (!onlyFolders) list.addAll(query("SELECT * FROM " + files(spaceId) + where + " ORDER BY FILENAME", params.toArray()));
		return list;
	}

	/**
	 * Pages the files last accessed (or else created) at or after lastAccessedAt, latest first, in
	 * the folder parentFolderId, only the bookmarked ones when asked.
	 */
	public IPagedResult getFiles(String spaceId, long lastAccessedAt, String parentFolderId, boolean onlyBookmarked) {
		List<Object> params = new ArrayList<Object>();
		StringBuilder sql = new StringBuilder("SELECT * FROM " + files(spaceId) + " WHERE COALESCE(ACCESSED, CREATED) >= ?");
		params.add(lastAccessedAt);
		eq(sql, params, "PARENTURIID", parentFolderId);
		if (onlyBookmarked) sql.append(" AND BOOKMARKED");
		return paged(sql + " ORDER BY COALESCE(ACCESSED, CREATED) DESC, FILEID", PAGE, params.toArray());
	}

	/** The file when it has been commented on, else an empty map. */
	public Map<String, String> getFileFromComments(String spaceId, String fileId) {
		return first("SELECT * FROM " + files(spaceId) + " WHERE FILEID = ? AND COMMENTED IS NOT NULL", fileId);
	}

	/** Pages the files commented on at or after lastCommentedAt, latest first. */
	public IPagedResult getFilesFromComments(String spaceId, long lastCommentedAt, boolean onlyBookmarked) {
		return paged("SELECT * FROM " + files(spaceId) + " WHERE COMMENTED >= ?" + (onlyBookmarked ? " AND BOOKMARKED" : "") + " ORDER BY COMMENTED DESC, FILEID", PAGE, lastCommentedAt);
	}

	/** The file whose column key holds value (such as IFile.FILEID and an id), or an empty map. */
	public Map<String, String> getFile(String spaceId, String key, String value) {
		if (key == null || !FILE_COLUMNS.contains(key.toUpperCase())) return new LinkedHashMap<String, String>();
		return first("SELECT * FROM " + files(spaceId) + " WHERE " + key.toUpperCase() + " = ?", value);
	}

	/** Sets the column key of the file with the id dir. */
	public void updateFile(String spaceId, String dir, String key, String value) {
		if (key == null || !FILE_COLUMNS.contains(key.toUpperCase())) throw new IllegalArgumentException("no file column " + key);
		update("UPDATE " + files(spaceId) + " SET " + key.toUpperCase() + " = ? WHERE FILEID = ?", value, dir);
	}

	/** Records a deleted item (file or folder, as deletedItemType tells). */
	public void addDeletedFile(String spaceId, String dir, String deletedItemType, long deletedAt) {
		update("MERGE INTO " + deleted(spaceId) + " (SPACEID, FILEID, TYPE, DELETED) KEY (FILEID, TYPE) VALUES (?, ?, ?, ?)", spaceId, dir, deletedItemType, deletedAt);
	}

	public void deleteDeletedFiles(String spaceId) {
		update("DELETE FROM " + deleted(spaceId));
	}

	public void deleteDeletedFile(String spaceId, String deletedFileId, String deletedItemType) {
		update("DELETE FROM " + deleted(spaceId) + " WHERE FILEID = ? AND TYPE = ?", deletedFileId, deletedItemType);
	}

	/** Pages the deleted items recorded under the id (a space's or a device's), oldest first. */
	public IPagedResult getDeletedFilesByDeviceId(String id, int pageSize) {
		return getDeletedFilesBySpaceId(id, pageSize);
	}

	/** Pages the deleted items of a space, oldest first. */
	public IPagedResult getDeletedFilesBySpaceId(String spaceId, int pageSize) {
		return paged("SELECT * FROM " + deleted(spaceId) + " ORDER BY DELETED, FILEID", pageSize);
	}

	public Map<String, String> getDeletedFile(String spaceId, String deletedFileId) {
		return first("SELECT * FROM " + deleted(spaceId) + " WHERE FILEID = ?", deletedFileId);
	}

	/** Adds a folder, or replaces the one of the same id; its URI is its name and accessStatus its STATUS. */
	public void addFolder(String spaceId, String folderId, String folderName, long modifiedAt, long createdAt, long lastAccessedAt, byte accessStatus) {
		update("MERGE INTO " + folders(spaceId) + " (SPACEID, FILEID, FILENAME, MODIFIED, CREATED, ACCESSED, STATUS, URI) KEY (FILEID) VALUES (?, ?, ?, ?, ?, ?, ?, ?)",
				spaceId, folderId, folderName, modifiedAt, createdAt, lastAccessedAt, accessStatus, folderName);
	}

	public void deleteFolders(String spaceId) {
		update("DELETE FROM " + folders(spaceId));
	}

	public void deleteFolder(String spaceId, String folderId) {
		update("DELETE FROM " + folders(spaceId) + " WHERE FILEID = ?", folderId);
	}

	/** Sets the folder's columns that fileMeta names (other keys are left out). */
	public void updateFolder(String spaceId, String folderId, Map<String, Object> fileMeta) {
		StringBuilder set = new StringBuilder();
		List<Object> params = new ArrayList<Object>();
		for (Map.Entry<String, Object> e : fileMeta.entrySet()) {
			String column = e.getKey().toUpperCase();
			if (!FOLDER_COLUMNS.contains(column) || column.equals("FILEID")) continue;
			set.append(set.length() == 0 ? "" : ", ").append(column).append(" = ?");
			params.add(e.getValue());
		}
		if (set.length() == 0) return;
		params.add(folderId);
		update("UPDATE " + folders(spaceId) + " SET " + set + " WHERE FILEID = ?", params.toArray());
	}

	/** The oldest folder of that status, or an empty map. */
	public Map<String, String> getFolder(String spaceId, byte status) {
		return first("SELECT * FROM " + folders(spaceId) + " WHERE STATUS = ? ORDER BY CREATED, FILEID", status);
	}

	public IPagedResult getFolders(String spaceId, byte status) {
		return paged("SELECT * FROM " + folders(spaceId) + " WHERE STATUS = ? ORDER BY CREATED, FILEID", PAGE, status);
	}

	public IPagedResult getFolders(String spaceId) {
		return paged("SELECT * FROM " + folders(spaceId) + " ORDER BY CREATED, FILEID", PAGE);
	}

	/** The folder of the id, or an empty map. */
	public Map<String, String> getFolder(String spaceId, String uriId) {
		return first("SELECT * FROM " + folders(spaceId) + " WHERE FILEID = ?", uriId);
	}

	/** The folders in the folder parentUriId, by name. */
	public List<Map<String, String>> getFoldersByParentURIID(String spaceId, String parentUriId) {
		return query("SELECT * FROM " + folders(spaceId) + " WHERE PARENTURIID = ? ORDER BY FILENAME", parentUriId);
	}

	/** Pages the files in the folder parentUriId, by name. */
	public IPagedResult getFilesByParentURIID(String spaceId, String parentUriId, int pageSize) {
		return paged("SELECT * FROM " + files(spaceId) + " WHERE PARENTURIID = ? ORDER BY FILENAME, FILEID", pageSize, parentUriId);
	}

	/** Pages the files whose name or URI holds the keyword (ignoring case), accessed or created at or after lastAccessedAt, latest first. */
	public IPagedResult getFilesByKeyword(String spaceId, String keyword, long lastAccessedAt) {
		String like = "%" + keyword.toLowerCase() + "%";
		return paged("SELECT * FROM " + files(spaceId) + " WHERE (LOWER(FILENAME) LIKE ? OR LOWER(URI) LIKE ?) AND COALESCE(ACCESSED, CREATED) >= ? ORDER BY COALESCE(ACCESSED, CREATED) DESC, FILEID",
				PAGE, like, like, lastAccessedAt);
	}
}
