/*
 * Adds a UI-level event enum beside the base IEvent, covering view, chat, contact-filter, refresh
 * and drag-and-drop signals.
 */
package com.eldanex.desktop.shared;

import com.eldanex.base.service.IEvent;

public interface IUIEvent extends IEvent {
	public enum	EVENT{QUICK_MESSAGE_ADDED, VIEW_CLOSED, SETPARAMS, CONTACT_SEARCH_CHANGED, CONTACT_ONLINE_FILTER_CHANGED
		, PROFILE_CLICKED, REFRESH, CHAT_CLEARED, CHAT_CLOSED, REFRESH_CHATS, ADDED, REMOVED, FILE_DND}
}
