/*
 * Starts the core service in-process from a property map and shuts it down again. start builds its
 * parts in a fixed order: logging under the system directory, a platform service over the system
 * and download directories, H2-backed SQL persistence, then EldanexService. The login on
 * EldanexService yields the IService kept in the field. Transfers are sized and started only after
 * login returns, since any earlier exception aborts start. stop logs out that same service, and
 * getCoreService hands it to callers in between.
 */
package com.eldanex.desktop.shared;

import com.eldanex.base.service.EldanexProperties;
import com.eldanex.base.service.IDatabaseService;
import com.eldanex.base.service.IPlatformService;
import com.eldanex.base.service.IPreferences;
import com.eldanex.base.service.LogService;
import com.eldanex.base.service.TransfersService;
import com.eldanex.core.persistence.IPersistenceService;
import com.eldanex.core.service.EldanexService;
import com.eldanex.core.service.IService;
import com.eldanex.persistence.sql.service.SQLService;
import com.eldanex.providers.h2.H2Provider;

import java.io.File;
import java.util.Map;
import java.util.logging.Level;

public class HttpServer {
	/**
	 * Null until start has logged in; stop and getCoreService both read this one reference.
	 */
	private IService	service;
	
	public void start(Map<String, String> props) throws Exception {
		File systemDir = new File(props.get(IPreferences.SYSTEMPATH));
		File dataDir = new File(props.get(IPreferences.DOWNLOADPATH));
		LogService.setLogger(systemDir, "eldanex", IEldanex.defaultLevel);
		IPlatformService platformService = new com.eldanex.base.util.GenericPlatformService(systemDir, dataDir);
		
		IDatabaseService dbs = new H2Provider();
		IPersistenceService persistenceService = new SQLService(dbs);

		EldanexService eldanexService = new EldanexService(persistenceService, platformService);
		eldanexService.login(props);
		this.service = eldanexService.getService();
		TransfersService.getInstance().init(100);
		TransfersService.getInstance().start();
		// Logged at WARNING level, and only after secrets are removed from the map.
		LogService.log("started embedded server with props:" + EldanexProperties.withoutSecrets(props), Level.WARNING);
	}
	
	/**
	 * Unless eldanex.testMode is set to a non-blank value, this exits the JVM whether or not logout
	 * succeeds. Calling stop before start makes logout fail, and the JVM still exits.
	 */
	public void stop() {
		try {
			LogService.log("stopped embedded server", Level.WARNING);
			service.logout();
		}catch(Throwable e) {
			// A non-blank eldanex.testMode value keeps the JVM running after a failed logout.
			String testMode = System.getProperty("eldanex.testMode");
			if(testMode!=null && !testMode.trim().isEmpty())return;
			System.exit(0);
			return;
		}
		String testMode = System.getProperty("eldanex.testMode");
		if(testMode!=null && !testMode.trim().isEmpty())return;
		System.exit(0);
	}
	
	public IService getCoreService() {
		return service;
	}
}
