package com.eldanex.persistence.sql.impl;

import com.eldanex.base.service.IDatabaseService;
import com.eldanex.base.service.IFile;
import com.eldanex.base.service.IUser;
import com.eldanex.base.util.IPagedResult;
import com.eldanex.persistence.sql.service.ISQLService;

import java.util.List;
import java.util.Map;

/**
 * The messages of each space and their pending sends to members, in tables of the space's own.
 * A message has the IMessage keys MESSAGEID, DESCRIPTION (its text), ACCESSSTATUS, FLAGS and
 * TIMESTAMP, with the USERID and DEVICEID of its author and its SPACEID. A message is read when
 * its FLAGS are set (not 0). A pending send is MESSAGEID, USERID, DEVICEID (the member) and STATUS.
 */
public class MessagesImpl extends SQLImpl {

	private static final String SELECT = "SELECT SPACEID, MESSAGEID, DESCRIPTION, USERID, DEVICEID, ACCESSSTATUS, FLAGS, \"TIMESTAMP\" FROM ";

	private final ISQLService sqlService;

	public MessagesImpl(ISQLService sqlService, IDatabaseService databaseService) {
		super(databaseService);
		this.sqlService = sqlService;
	}

	private String messages(String spaceId) {
		return table(spaceId, MESSAGES, MESSAGES_DDL);
	}

	private String pending(String spaceId) {
		return table(spaceId, PENDINGMESSAGES, PENDINGMESSAGES_DDL);
	}

	/**
	 * Stores a message (replacing one of the same id) and queues it, pending send, for every member
	 * device of the space other than its author's. Returns the message as stored.
	 */
	public Map<String, String> addMessage(String spaceId, long messageId, String message, String userId, String deviceId, byte accessStatus, byte messageFlags, long timeStamp) throws Exception {
		update("MERGE INTO " + messages(spaceId) + " (SPACEID, MESSAGEID, DESCRIPTION, USERID, DEVICEID, ACCESSSTATUS, FLAGS, \"TIMESTAMP\") KEY (MESSAGEID) VALUES (?, ?, ?, ?, ?, ?, ?, ?)",
				spaceId, messageId, message, userId, deviceId, accessStatus, messageFlags, timeStamp);
		for (Map<String, String> member : sqlService.getMembersService().getMembers(spaceId)) {
			if (member.get(IUser.USERID).equals(userId) && member.get(IUser.DEVICEID).equals(deviceId)) continue;
			updatePendingSendStatus(spaceId, messageId, member.get(IUser.USERID), member.get(IUser.DEVICEID), IFile.FILE_STATUS_PENDING_SEND);
		}
		return getMessage(spaceId, messageId);
	}

	/** The message, or an empty map. */
	public Map<String, String> getMessage(String spaceId, long messageId) {
		return first(SELECT + messages(spaceId) + " WHERE MESSAGEID = ?", messageId);
	}

	/**
	 * Pages the messages by time, ascending when dir is "ASC" (any case), else descending; with
	 * checkStatus only the unread ones.
	 */
	public IPagedResult getMessages(String spaceId, String dir, boolean checkStatus, int pageSize) {
		String order = "ASC".equalsIgnoreCase(dir) ? " ASC" : " DESC";
		return paged(SELECT + messages(spaceId) + (checkStatus ? " WHERE FLAGS = 0" : "") + " ORDER BY \"TIMESTAMP\"" + order + ", MESSAGEID" + order, pageSize);
	}

	/**
	 * The messages written on the local device that are pending send, oldest first, at most
	 * pageSize (all when 0 or less); one row a member still to send to, named by TOUSERID and
	 * TODEVICEID.
	 */
	public List<Map<String, String>> getUnsentMessages(String spaceId, String localDeviceId, int pageSize) {
		String sql = "SELECT M.SPACEID, M.MESSAGEID, M.DESCRIPTION, M.USERID, M.DEVICEID, M.ACCESSSTATUS, M.FLAGS, M.\"TIMESTAMP\", P.USERID AS TOUSERID, P.DEVICEID AS TODEVICEID FROM "
				+ messages(spaceId) + " M JOIN " + pending(spaceId) + " P ON P.MESSAGEID = M.MESSAGEID WHERE M.DEVICEID = ? AND P.STATUS = ? ORDER BY M.\"TIMESTAMP\", M.MESSAGEID";
		if (pageSize <= 0) return query(sql, localDeviceId, IFile.FILE_STATUS_PENDING_SEND);
		return query(sql + " FETCH FIRST ? ROWS ONLY", localDeviceId, IFile.FILE_STATUS_PENDING_SEND, pageSize);
	}

	/** Deletes every message of the space and its pending sends. */
	public void deleteMessages(String spaceId) {
		update("DELETE FROM " + messages(spaceId));
		update("DELETE FROM " + pending(spaceId));
	}

	/** Deletes a message and its pending sends. */
	public void deleteMessage(String spaceId, long messageId) {
		update("DELETE FROM " + messages(spaceId) + " WHERE MESSAGEID = ?", messageId);
		deletePendingSendMessage(spaceId, messageId);
	}

	/** Deletes the pending sends of a message. */
	public void deletePendingSendMessage(String spaceId, long messageId) {
		update("DELETE FROM " + pending(spaceId) + " WHERE MESSAGEID = ?", messageId);
	}

	/** Deletes the pending sends to a member's device. */
	public void deletePendingSendMessage(String spaceId, String memberId, String memberDeviceId) {
		update("DELETE FROM " + pending(spaceId) + " WHERE USERID = ? AND DEVICEID = ?", memberId, memberDeviceId);
	}

	/** Deletes the pending send of a message to a member's device: it is sent. */
	public void deletePendingSendMessage(String spaceId, long messageId, String memberId, String memberDeviceId) {
		update("DELETE FROM " + pending(spaceId) + " WHERE MESSAGEID = ? AND USERID = ? AND DEVICEID = ?", messageId, memberId, memberDeviceId);
	}

	/** Sets the status of the pending send of a message to a member's device, adding it when missing. */
	public void updatePendingSendStatus(String spaceId, long messageId, String memberId, String memberDeviceId, byte status) {
		update("MERGE INTO " + pending(spaceId) + " (MESSAGEID, USERID, DEVICEID, STATUS) KEY (MESSAGEID, USERID, DEVICEID) VALUES (?, ?, ?, ?)", messageId, memberId, memberDeviceId, status);
	}

	/** The message with the STATUS of its pending send to a member's device, or an empty map. */
	public Map<String, String> getPendingSendMessage(String spaceId, long messageId, String memberId, String memberDeviceId) {
		return first("SELECT M.SPACEID, M.MESSAGEID, M.DESCRIPTION, M.USERID, M.DEVICEID, M.ACCESSSTATUS, M.FLAGS, M.\"TIMESTAMP\", P.STATUS, P.USERID AS TOUSERID, P.DEVICEID AS TODEVICEID FROM "
				+ messages(spaceId) + " M JOIN " + pending(spaceId) + " P ON P.MESSAGEID = M.MESSAGEID WHERE M.MESSAGEID = ? AND P.USERID = ? AND P.DEVICEID = ?", messageId, memberId, memberDeviceId);
	}

	/** Sets the flags of a message. */
	public void setMessageRead(String spaceId, long messageId, byte flags) {
		update("UPDATE " + messages(spaceId) + " SET FLAGS = ? WHERE MESSAGEID = ?", flags, messageId);
	}

	/** Sets the flags of the messages whose ACCESSSTATUS is the byte the caller names timeStamp. */
	public void setMessagesRead(String spaceId, byte timeStamp, byte flags) {
		update("UPDATE " + messages(spaceId) + " SET FLAGS = ? WHERE ACCESSSTATUS = ?", flags, timeStamp);
	}

	/** The messages of that ACCESSSTATUS (the byte the caller names timeStamp) and flags, oldest first, at most pageSize. */
	public List<Map<String, String>> getMessagesByReadStatus(String spaceId, byte timeStamp, byte flags, int pageSize) {
		return query(SELECT + messages(spaceId) + " WHERE ACCESSSTATUS = ? AND FLAGS = ? ORDER BY \"TIMESTAMP\", MESSAGEID FETCH FIRST ? ROWS ONLY", timeStamp, flags, pageSize > 0 ? pageSize : Integer.MAX_VALUE);
	}

	/** Whether the message is sent to every member: no send of it is pending. */
	public boolean isMessageSent(String spaceId, long messageId) {
		return !exists("SELECT 1 FROM " + pending(spaceId) + " WHERE MESSAGEID = ?", messageId);
	}

	/** Whether the message is sent to the member's device. */
	public boolean isMessageSent(String spaceId, long messageId, String deviceId, String memberId) {
		return !exists("SELECT 1 FROM " + pending(spaceId) + " WHERE MESSAGEID = ? AND USERID = ? AND DEVICEID = ?", messageId, memberId, deviceId);
	}

	/** Creates the table of the space's messages and, with pendingSends, that of their pending sends. */
	public void createMessageTable(String spaceId, boolean pendingSends) {
		messages(spaceId);
		if (pendingSends) pending(spaceId);
	}

	/** The number of unread messages. */
	public int getUnreadMessagesCount(String spaceId) {
		return count("SELECT COUNT(*) FROM " + messages(spaceId) + " WHERE FLAGS = 0");
	}

	/** The number of unread messages written by a member's device. */
	public int getUnreadMessagesCount(String spaceId, String memberId, String deviceId) {
		return count("SELECT COUNT(*) FROM " + messages(spaceId) + " WHERE FLAGS = 0 AND USERID = ? AND DEVICEID = ?", memberId, deviceId);
	}

	/** Records the messages attached to a file. */
	public void addFile(long fileId, String spaceId, String messages) throws Exception {
		update("INSERT INTO " + table(MESSAGEFILES, MESSAGEFILES_DDL) + " (FILEID, SPACEID, MESSAGES) VALUES (?, ?, ?)", fileId, spaceId, messages);
	}

	/** The records of a file: FILEID, SPACEID, MESSAGES. */
	public List<Map<String, String>> getFiles(long fileId) {
		return query("SELECT FILEID, SPACEID, MESSAGES FROM " + table(MESSAGEFILES, MESSAGEFILES_DDL) + " WHERE FILEID = ?", fileId);
	}
}
