/*
 * Passes every call straight through to a persistence messages service, with one exception:
 * addMessage stores the message first and then calls the handler registered under the message's
 * space id, giving it the stored map. The handler map is concurrent, so handlers can be set from
 * other threads while messages are being added. Each addMessage call sees whichever handler is
 * registered at that moment, so a handler set later never sees messages stored earlier.
 */
package com.eldanex.core.service;

import com.eldanex.base.service.ICallback;
import com.eldanex.base.util.IPagedResult;
import com.eldanex.core.persistence.IMessagesPersistenceService;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The stored messages (delegating to the persistence messages service) with a handler for each
 * protocol. A message's protocol is its space id: a message added to a space that has a handler
 * is handed, as stored, to that handler.
 */
public class MessagesService implements IMessagesPersistenceService {
	/**
	 * Every read and write goes to this delegate; the wrapper keeps no message data of its own.
	 */
	private final IMessagesPersistenceService persistence;
	/**
	 * Keyed by space id. ConcurrentHashMap accepts no null values, which is why a null handler is
	 * removed rather than stored.
	 */
	private final Map<String, ICallback<String, Map<String, String>>> handlers = new ConcurrentHashMap<String, ICallback<String, Map<String, String>>>();

	public MessagesService(IMessagesPersistenceService persistence) {
		this.persistence = persistence;
	}

	/**
	 * Registers the handler of a protocol, replacing the one before; a null handler removes it.
	 * After each addMessage(protocol, ...) the handler's handleEvent(protocol, storedMessage)
	 * runs on the caller's thread; what it throws reaches the caller of addMessage.
	 */
	public void setProtocolHandler(String protocol, ICallback<String, Map<String, String>> handler) {
		if (handler == null) handlers.remove(protocol);
		else handlers.put(protocol, handler);
	}

	@Override
	public Map<String, String> addMessage(String spaceId, long messsageId, String message, String userId, String deviceId, byte accessStatus, byte messageFlags, long timeStamp) throws Exception {
		// The message is stored before the handler runs, so if the handler throws, addMessage
		// fails but the message stays stored. The handler gets the map that persistence returned,
		// not the raw arguments.
		Map<String, String> stored = persistence.addMessage(spaceId, messsageId, message, userId, deviceId, accessStatus, messageFlags, timeStamp);
		ICallback<String, Map<String, String>> handler = handlers.get(spaceId);
		if (handler != null) handler.handleEvent(spaceId, stored);
		// The caller gets the same map instance the handler received, so any changes the handler
		// makes to it show up here.
		return stored;
	}

	/**
	 * From here to the end, each method passes its arguments unchanged to the delegate and returns
	 * its result.
	 */
	@Override
	public Map<String, String> getMessage(String spaceId, long messageId) {
		return persistence.getMessage(spaceId, messageId);
	}

	@Override
	public IPagedResult getMessages(String spaceId, String dir, boolean checkStatus, int pageSize) {
		return persistence.getMessages(spaceId, dir, checkStatus, pageSize);
	}

	@Override
	public List<Map<String, String>> getUnsentMessages(String spaceId, String localDeviceId, int pageSize) {
		return persistence.getUnsentMessages(spaceId, localDeviceId, pageSize);
	}

	@Override
	public void deleteMessages(String spaceId) {
		persistence.deleteMessages(spaceId);
	}

	@Override
	public void deleteMessage(String spaceId, long messageId) {
		persistence.deleteMessage(spaceId, messageId);
	}

	/**
	 * The three overloads differ only in which keys they pass: message id, member and device, or
	 * all three.
	 */
	@Override
	public void deletePendingSendMessage(String spaceId, long messageId) {
		persistence.deletePendingSendMessage(spaceId, messageId);
	}

	@Override
	public void deletePendingSendMessage(String spaceId, String memberId, String memberDeviceId) {
		persistence.deletePendingSendMessage(spaceId, memberId, memberDeviceId);
	}

	@Override
	public void deletePendingSendMessage(String spaceId, long messageId, String memberId, String memberDeviceId) {
		persistence.deletePendingSendMessage(spaceId, messageId, memberId, memberDeviceId);
	}

	@Override
	public void updatePendingSendStatus(String spaceId, long messageId, String memberId, String memberDeviceId, byte status) {
		persistence.updatePendingSendStatus(spaceId, messageId, memberId, memberDeviceId, status);
	}

	@Override
	public Map<String, String> getPendingSendMessage(String spaceId, long messageId, String memberId, String memberDeviceId) {
		return persistence.getPendingSendMessage(spaceId, messageId, memberId, memberDeviceId);
	}

	@Override
	public void setMessageRead(String spaceId, long messageId, byte flags) {
		persistence.setMessageRead(spaceId, messageId, flags);
	}

	@Override
	public void setMessagesRead(String spaceId, byte timeStamp, byte flags) {
		persistence.setMessagesRead(spaceId, timeStamp, flags);
	}

	@Override
	public List<Map<String, String>> getMessagesByReadStatus(String spaceId, byte timeStamp, byte flags, int pageSize) {
		return persistence.getMessagesByReadStatus(spaceId, timeStamp, flags, pageSize);
	}

	@Override
	public void setMessageSent(String spaceId, long messageId, String memberId, String memberDeviceId) {
		persistence.setMessageSent(spaceId, messageId, memberId, memberDeviceId);
	}

	@Override
	public boolean isMessageSent(String spaceId, long messageId) {
		return persistence.isMessageSent(spaceId, messageId);
	}

	/**
	 * This form takes deviceId before memberId, the reverse of the send methods, and passes them
	 * on in that order.
	 */
	@Override
	public boolean isMessageSent(String spaceId, long messageId, String deviceId, String memberId) {
		return persistence.isMessageSent(spaceId, messageId, deviceId, memberId);
	}

	@Override
	public void createMessageTable(String spaceId) {
		persistence.createMessageTable(spaceId);
	}

	@Override
	public int getUnreadMessagesCount(String spaceId) {
		return persistence.getUnreadMessagesCount(spaceId);
	}

	@Override
	public int getUnreadMessagesCount(String spaceId, String memberId, String deviceId) {
		return persistence.getUnreadMessagesCount(spaceId, memberId, deviceId);
	}

	/**
	 * Unlike addMessage, this never runs a protocol handler, even when the space has one
	 * registered.
	 */
	@Override
	public void addFile(long fileId, String spaceId, String messages) throws Exception {
		persistence.addFile(fileId, spaceId, messages);
	}

	@Override
	public List<Map<String, String>> getFiles(long fileId) {
		return persistence.getFiles(fileId);
	}
}
