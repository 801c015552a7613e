/*
 * Persists space messages, their per-member pending-send rows and message-file links by forwarding
 * each call to a MessagesImpl built with the SQL service and database service. No method adds
 * logic of its own except setMessageSent, which records a delivery by deleting the pending-send
 * row for that member device.
 */
package com.eldanex.persistence.sql.service;

import com.eldanex.base.service.IDatabaseService;
import com.eldanex.base.util.IPagedResult;
import com.eldanex.core.persistence.IMessagesPersistenceService;
import com.eldanex.persistence.sql.impl.MessagesImpl;

import java.util.List;
import java.util.Map;

public class MessagesService implements IMessagesPersistenceService {
	
	/**
	 * Single store used by every method; built once in the constructor.
	 */
	private MessagesImpl messagesImpl;

	public MessagesService(ISQLService sqlService, IDatabaseService databaseService) throws Exception {
		messagesImpl = new MessagesImpl(sqlService, databaseService);
	}

	
	@Override
	public Map<String, String> addMessage(String spaceId, long messsageId, String message, String userId, String deviceId, byte accessStatus, byte messageFlags, long timeStamp) throws Exception {
		// The row map returned by the store is passed back unchanged, and its exceptions reach the
		// caller.
		return messagesImpl.addMessage(spaceId,messsageId, message, userId, deviceId,accessStatus, messageFlags, timeStamp);	
	}
	
	@Override
	public Map<String, String> getMessage(String spaceId, long messageId) {
		return messagesImpl.getMessage(spaceId, messageId);
	}
	
	@Override
	public IPagedResult getMessages(String spaceId, String dir,boolean checkStatus, int pageSize) {
		// The caller chooses the page size here, unlike the fixed sizes in the errors and
		// compression services.
		return messagesImpl.getMessages(spaceId, dir,checkStatus,pageSize);
	}

	@Override
	public List<Map<String, String>> getUnsentMessages(String spaceId, String localDeviceId, int pageSize) {
		return messagesImpl.getUnsentMessages(spaceId, localDeviceId,pageSize);
	}

	@Override
	public void deleteMessages(String spaceId) {
		messagesImpl.deleteMessages(spaceId);
	}

	@Override
	public void deleteMessage(String spaceId,long messageId) {
		messagesImpl.deleteMessage(spaceId,messageId);
	}

	@Override
	public void deletePendingSendMessage(String spaceId, long messageId) {
		// The overloads remove pending-send rows by message, by member device, or by both.
		messagesImpl.deletePendingSendMessage(spaceId,messageId);
	}
	
	@Override
	public void deletePendingSendMessage(String spaceId, String memberId, String memberDeviceId) {
		messagesImpl.deletePendingSendMessage(spaceId,memberId,memberDeviceId);
	}
	
	@Override
	public void deletePendingSendMessage(String spaceId, long messageId, String memberId,String memberDeviceId) {
		messagesImpl.deletePendingSendMessage(spaceId, messageId, memberId, memberDeviceId);
	}
	
	@Override
	public void updatePendingSendStatus(String spaceId, long messageId, String memberId, String memberDeviceId,byte status) {
		// Updates a pending-send row in place, unlike setMessageSent, which removes it.
		messagesImpl.updatePendingSendStatus(spaceId, messageId, memberId, memberDeviceId,status);
	}
	
	@Override
	public Map<String, String> getPendingSendMessage(String spaceId, long messageId, String memberId,String memberDeviceId) {
		return messagesImpl.getPendingSendMessage(spaceId, messageId, memberId, memberDeviceId);
	}
	
	@Override
	public void setMessageRead(String spaceId, long messageId, byte flags) {
		messagesImpl.setMessageRead(spaceId, messageId, flags);
	}
	
	@Override
	public void setMessagesRead(String spaceId, byte timeStamp,byte flags) {
		// The byte named timeStamp and the flags are passed through unchanged.
		messagesImpl.setMessagesRead(spaceId, timeStamp,flags);
	}

	@Override
	public List<Map<String, String>> getMessagesByReadStatus(String spaceId, byte timeStamp, byte flags, int pageSize) {
		return messagesImpl.getMessagesByReadStatus(spaceId, timeStamp, flags, pageSize);
	}

	@Override
	public void setMessageSent(String spaceId, long messageId, String memberId, String memberDeviceId) {
		
		// Same call as the four-argument deletePendingSendMessage: marking sent removes that
		// member device's pending-send row.
		messagesImpl.deletePendingSendMessage(spaceId, messageId, memberId, memberDeviceId);
	}

	@Override
	public boolean isMessageSent(String spaceId, long messageId) {
		return messagesImpl.isMessageSent(spaceId, messageId);
	}
	
	@Override
	public boolean isMessageSent(String spaceId, long messageId,String deviceId,String memberId) {
		// Arguments go to the store in the order deviceId, then memberId, as declared here.
		return messagesImpl.isMessageSent(spaceId, messageId,deviceId,memberId);
	}
	
	@Override
	public void createMessageTable(String spaceId) {
		// Always passes true as the second argument to createMessageTable.
		messagesImpl.createMessageTable(spaceId, true);
	}
	
	@Override
	public int getUnreadMessagesCount(String spaceId) {
		return messagesImpl.getUnreadMessagesCount(spaceId);
	}
	
	@Override
	public int getUnreadMessagesCount(String spaceId, String memberId, String deviceId) {
		// Count narrowed to one member device; the one-argument form covers the whole space.
		return messagesImpl.getUnreadMessagesCount(spaceId, memberId, deviceId);
	}
	
	@Override
	public void addFile(long fileId,String spaceId,String messages) throws Exception {
		// Links a file id, space and messages string; any exception reaches the caller.
		messagesImpl.addFile(fileId, spaceId, messages);
	}

	@Override
	public List<Map<String, String>> getFiles(long fileId) {
		// Reads back the rows linked to that file id through addFile.
		return messagesImpl.getFiles(fileId);
	}
}
