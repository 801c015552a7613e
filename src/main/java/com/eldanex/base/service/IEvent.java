package com.eldanex.base.service;

/**
 * The events the core publishes through EventService.
 */
public interface IEvent {
	public enum EVENT {
		FILERECEIVED, FILESENT, QUOTAFINISHED, MESSAGE, PENDINGCONNECTION, WEBDROPDISABLED, PROBLEM,
		ACCOUNTDEACTIVATED, FORCELOGOUT, NOTIFY, REMOVED, SELECTED
	}
}
