/*
 * Declares the message store of spaces: messages keyed by space and numeric message id, with their
 * text, sender, flags and time, plus pending-send records that follow each message per member and
 * device until it is marked sent. Rows come back as string maps or IPagedResult pages. Read state
 * is set through flag bytes and counted as unread messages.
 */
package com.eldanex.core.persistence;

import com.eldanex.base.util.IPagedResult;

import java.util.List;
import java.util.Map;

/**
 * Messages of spaces and their pending sends to members.
 */
public interface IMessagesPersistenceService {
	/**
	 * The caller supplies the message id and time stamp; the stored message comes back as a string
	 * map.
	 */
	public Map<String, String> addMessage(String spaceId, long messsageId, String message, String userId, String deviceId, byte accessStatus, byte messageFlags, long timeStamp) throws Exception;
	public Map<String, String> getMessage(String spaceId, long messageId);
	public IPagedResult getMessages(String spaceId, String dir, boolean checkStatus, int pageSize);
	public List<Map<String, String>> getUnsentMessages(String spaceId, String localDeviceId, int pageSize);
	public void deleteMessages(String spaceId);
	public void deleteMessage(String spaceId, long messageId);
	public void deletePendingSendMessage(String spaceId, long messageId);
	/**
	 * Without a messageId, this overload covers the member device's pending sends across the
	 * messages of the space.
	 */
	public void deletePendingSendMessage(String spaceId, String memberId, String memberDeviceId);
	public void deletePendingSendMessage(String spaceId, long messageId, String memberId, String memberDeviceId);
	public void updatePendingSendStatus(String spaceId, long messageId, String memberId, String memberDeviceId, byte status);
	public Map<String, String> getPendingSendMessage(String spaceId, long messageId, String memberId, String memberDeviceId);
	public void setMessageRead(String spaceId, long messageId, byte flags);
	public void setMessagesRead(String spaceId, byte timeStamp, byte flags);
	public List<Map<String, String>> getMessagesByReadStatus(String spaceId, byte timeStamp, byte flags, int pageSize);
	public void setMessageSent(String spaceId, long messageId, String memberId, String memberDeviceId);
	public boolean isMessageSent(String spaceId, long messageId);
	public boolean isMessageSent(String spaceId, long messageId, String deviceId, String memberId);
	public void createMessageTable(String spaceId);
	public int getUnreadMessagesCount(String spaceId);
	public int getUnreadMessagesCount(String spaceId, String memberId, String deviceId);
	public void addFile(long fileId, String spaceId, String messages) throws Exception;
	public List<Map<String, String>> getFiles(long fileId);
}
