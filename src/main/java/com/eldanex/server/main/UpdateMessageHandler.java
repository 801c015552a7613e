/*
 * Answers each update message by asking the auto-updater for this service whether an update is
 * due; if one is, it logs the latest version and starts the update, and otherwise it only logs.
 */
package com.eldanex.server.main;

import com.eldanex.autoupdater.AutoUpdaterService;
import com.eldanex.autoupdater.IAutoUpdaterService;
import com.eldanex.base.service.ICallback;
import com.eldanex.base.service.LogService;
import com.eldanex.core.service.IService;

import java.util.Map;
import java.util.logging.Level;

/**
 * The handler of protocol "3182.1" (the auto-updater's messages): runs the update when one is due.
 */
public class UpdateMessageHandler implements ICallback<String, Map<String, String>> {
	
	private final IService service;
	
	public UpdateMessageHandler(IService service) {
		this.service = service;
	}
	
	@Override
	public void handleEvent(String protocol, Map<String, String> message) {
		try
		{
			// The updater is looked up again on each message, so each message checks the current
			// state.
			IAutoUpdaterService updater = AutoUpdaterService.getInstance(service);
			if(updater.canUpdate())
			{
				LogService.log("update message received, updating to "+updater.getLatestVersion(), Level.WARNING);
				updater.update();
			}
			else
			{
				LogService.log("update message received, no update is due", Level.WARNING);
			}
		}
		catch(Exception e)
		{
			// Any failure, including one thrown by update(), is logged as SEVERE with its message
			// and swallowed, so the event source never sees it.
			LogService.log("EXPN.update failed because "+e.getMessage(), Level.SEVERE);
		}
	}
}
