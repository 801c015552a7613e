package com.eldanex.core.service;

import com.eldanex.base.service.IFile;
import com.eldanex.base.service.ISpace;
import com.eldanex.base.service.IUser;
import com.eldanex.base.util.IPagedResult;
import com.eldanex.base.util.NoNextPageException;
import com.eldanex.core.persistence.IPersistenceService;
import com.eldanex.persistence.sql.impl.PagedResult;
import com.eldanex.persistence.sql.service.XferLogService;

import java.io.File;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Map;

/**
 * Pending files, file records and transfer logs, read from the persistence layer.
 */
public class FilesService {
	private final IPersistenceService persistence;
	private final File dataDir;

	/**
	 * @param dataDir the folder that a file's relative IFile.URI is in
	 */
	public FilesService(IPersistenceService persistence, File dataDir) {
		this.persistence = persistence;
		this.dataDir = dataDir;
	}

	/**
	 * Pages the pending entries (ISpace.SPACEID, IFile.FILEID, IUser.USERID, IUser.DEVICEID,
	 * IFile.STATUS, IUser.CREATED) of that status over all spaces; pending send takes sent too.
	 * @param orderBy the key the entries are sorted by (numbers as numbers)
	 * @param status IFile.FILE_STATUS_PENDING_SEND or IFile.FILE_STATUS_PENDING_RECEIVE
	 */
	public IPagedResult getFilesByStatus(String orderBy, boolean ascending, byte status, int pageSize) throws Exception {
		List<Map<String, String>> rows = all(persistence.getFilesService().getFilesByStatus(null, status, null, null, 0));
		Comparator<Map<String, String>> order = Comparator.comparing(row -> row.get(orderBy), FilesService::compare);
		rows.sort(ascending ? order : order.reversed());
		return new PagedResult(rows, pageSize);
	}

	/** The file's record, its IFile.URI made absolute in the data folder; an empty map when there is none. */
	public Map<String, String> getFile(String spaceId, String fileId) {
		Map<String, String> file = persistence.getFilesService().getFile(spaceId, IFile.FILEID, fileId);
		String uri = file.get(IFile.URI);
		if (uri != null && !new File(uri).isAbsolute()) file.put(IFile.URI, new File(dataDir, uri).getAbsolutePath());
		return file;
	}

	/**
	 * Removes the pending entries, of either direction, of a file (a record of getFile): it is no
	 * longer sent or received.
	 */
	public void removePending(Map<String, String> file) throws Exception {
		String spaceId = file.get(ISpace.SPACEID), fileId = file.get(IFile.FILEID);
		for (byte status : new byte[] { IFile.FILE_STATUS_PENDING_SEND, IFile.FILE_STATUS_PENDING_RECEIVE }) {
			for (Map<String, String> p : all(persistence.getFilesService().getFilesByStatus(spaceId, status, null, null, 0))) {
				if (fileId.equals(p.get(IFile.FILEID)))
					persistence.getFilesService().deletePendingFile(spaceId, fileId, p.get(IUser.USERID), p.get(IUser.DEVICEID), Byte.parseByte(p.get(IFile.STATUS)));
			}
		}
	}

	/**
	 * Pages the transfer logs; "%" (or null or empty) in spaceId, userId or deviceId means any.
	 * userId matches either end of a transfer; deviceId matches the other end: the receiver's
	 * device of a sent file, the sender's of a received one.
	 * @param after only logs created at or after it; null for no limit
	 * @param before only logs created at or before it; null for no limit
	 * @param status IFile.FILE_STATUS_SENT or IFile.FILE_STATUS_RECEIVED
	 * @param orderBy a transfer log key, such as IUser.CREATED
	 */
	public IPagedResult getXferLogs(String spaceId, String userId, String deviceId, Date after, Date before, byte status, String orderBy, boolean ascending, int pageSize) throws Exception {
		XferLogService logs = (XferLogService) persistence.getXferLogService();
		String device = any(deviceId);
		IPagedResult pr = logs.getXferLogs(any(userId), any(spaceId), null, after, before, status, orderBy, ascending, device == null ? pageSize : 0);
		if (device == null) return pr;
		String deviceKey = status == IFile.FILE_STATUS_SENT ? IUser.TODEVICEID : IUser.FROMDEVICEID;
		List<Map<String, String>> rows = all(pr);
		rows.removeIf(row -> !device.equals(row.get(deviceKey)));
		return new PagedResult(rows, pageSize);
	}

	/** Null for "%", null or empty; else the value. */
	private static String any(String value) {
		return value == null || value.isEmpty() || value.equals("%") ? null : value;
	}

	/** Every row of every page. */
	static List<Map<String, String>> all(IPagedResult pr) {
		List<Map<String, String>> rows = new ArrayList<Map<String, String>>();
		while (true) {
			try {
				rows.addAll(pr.next());
			} catch (NoNextPageException e) {
				return rows;
			}
		}
	}

	/** Nulls first, numbers by value, else text. */
	private static int compare(String a, String b) {
		if (a == null || b == null) return a == null ? (b == null ? 0 : -1) : 1;
		try {
			return Long.compare(Long.parseLong(a), Long.parseLong(b));
		} catch (NumberFormatException e) {
			return a.compareTo(b);
		}
	}
}
