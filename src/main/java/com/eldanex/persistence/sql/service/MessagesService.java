package com.eldanex.persistence.sql.service;

import com.eldanex.base.service.IDatabaseService;
import com.eldanex.base.util.IPagedResult;
import com.eldanex.core.persistence.IMessagesPersistenceService;
import com.eldanex.persistence.sql.impl.g;

import java.util.List;
import java.util.Map;

/**
 * Delegates every call to messagesImpl. Unlike most wrappers in this package, it also hands
 * sqlService to its delegate.
 */
public class MessagesService implements IMessagesPersistenceService {
	
	private g messagesImpl;

	public MessagesService(ISQLService sqlService, IDatabaseService databaseService) throws Exception {
		messagesImpl = new g(sqlService, databaseService);
	}

	
	@Override
	public Map<String, String> addMessage(String spaceId, long messsageId, String message, String userId, String deviceId, byte accessStatus, byte messageFlags, long timeStamp) throws Exception {
		// Exceptions from the delegate propagate to the caller. The returned map comes straight
		// from the delegate.
		return messagesImpl.a(spaceId,messsageId, message, userId, deviceId,accessStatus, messageFlags, timeStamp);	
	}
	
	@Override
	public Map<String, String> getMessage(String spaceId, long messageId) {
		return messagesImpl.a(spaceId, messageId);
	}
	
	@Override
	public IPagedResult getMessages(String spaceId, String dir,boolean checkStatus, int pageSize) {
		return messagesImpl.a(spaceId, dir,checkStatus,pageSize);
	}

	@Override
	public List<Map<String, String>> getUnsentMessages(String spaceId, String localDeviceId, int pageSize) {
		return messagesImpl.a(spaceId, localDeviceId,pageSize);
	}

	@Override
	public void deleteMessages(String spaceId) {
		messagesImpl.a(spaceId);
	}

	@Override
	public void deleteMessage(String spaceId,long messageId) {
		messagesImpl.b(spaceId,messageId);
	}

	@Override
	public void deletePendingSendMessage(String spaceId, long messageId) {
		messagesImpl.c(spaceId,messageId);
	}
	
	@Override
	public void deletePendingSendMessage(String spaceId, String memberId, String memberDeviceId) {
		messagesImpl.a(spaceId,memberId,memberDeviceId);
	}
	
	@Override
	public void deletePendingSendMessage(String spaceId, long messageId, String memberId,String memberDeviceId) {
		messagesImpl.a(spaceId, messageId, memberId, memberDeviceId);
	}
	
	@Override
	public void updatePendingSendStatus(String spaceId, long messageId, String memberId, String memberDeviceId,byte status) {
		messagesImpl.a(spaceId, messageId, memberId, memberDeviceId,status);
	}
	
	@Override
	public Map<String, String> getPendingSendMessage(String spaceId, long messageId, String memberId,String memberDeviceId) {
		return messagesImpl.b(spaceId, messageId, memberId, memberDeviceId);
	}
	
	@Override
	public void setMessageRead(String spaceId, long messageId, byte flags) {
		messagesImpl.a(spaceId, messageId, flags);
	}
	
	@Override
	public void setMessagesRead(String spaceId, byte timeStamp,byte flags) {
		// timeStamp is a byte here and in getMessagesByReadStatus, and it is passed through
		// unchanged.
		messagesImpl.a(spaceId, timeStamp,flags);
	}

	@Override
	public List<Map<String, String>> getMessagesByReadStatus(String spaceId, byte timeStamp, byte flags, int pageSize) {
		return messagesImpl.a(spaceId, timeStamp, flags, pageSize);
	}

	@Override
	public void setMessageSent(String spaceId, long messageId, String memberId, String memberDeviceId) {
		
		// Makes the same delegate call, with the same arguments, as the four-argument
		// deletePendingSendMessage.
		messagesImpl.a(spaceId, messageId, memberId, memberDeviceId);
	}

	@Override
	public boolean isMessageSent(String spaceId, long messageId) {
		return messagesImpl.d(spaceId, messageId);
	}
	
	@Override
	public boolean isMessageSent(String spaceId, long messageId,String deviceId,String memberId) {
		// Passes deviceId before memberId, the reverse of the order used by the other
		// member/device methods in this class.
		return messagesImpl.c(spaceId, messageId,deviceId,memberId);
	}
	
	@Override
	public void createMessageTable(String spaceId) {
		// Always passes true as the second argument.
		messagesImpl.a(spaceId, true);
	}
	
	@Override
	public int getUnreadMessagesCount(String spaceId) {
		return messagesImpl.b(spaceId);
	}
	
	@Override
	public int getUnreadMessagesCount(String spaceId, String memberId, String deviceId) {
		return messagesImpl.b(spaceId, memberId, deviceId);
	}
	
	@Override
	public void addFile(long fileId,String spaceId,String messages) throws Exception {
		messagesImpl.a(fileId, spaceId, messages);
	}

	@Override
	public List<Map<String, String>> getFiles(long fileId) {
		return messagesImpl.a(fileId);
	}
}
