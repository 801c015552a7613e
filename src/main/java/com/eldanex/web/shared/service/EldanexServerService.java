package com.eldanex.web.shared.service;

import com.eldanex.base.service.AuthenticationInfo;
import com.eldanex.base.service.EldanexProperties;
import com.eldanex.base.service.IEldanex;
import com.eldanex.base.service.IUser;
import com.eldanex.base.service.LicenseService;
import com.eldanex.base.service.LogService;
import com.eldanex.base.service.NetworkService;
import com.eldanex.core.service.IService;
import com.eldanex.desktop.shared.HttpServer;
import com.eldanex.vaadin.IWebApp;

import java.util.logging.Level;

/**
 * The on-premise server's service: the core it brings up with the settings, the root account's
 * credentials and the sessions of the web front end.
 */
public class EldanexServerService {
	
	/** The setting that turns on the verification code at the web login (true or false). */
	public static final String MFAENABLED = "MFAENABLED";
	
	private static EldanexServerService instance;
	
	private HttpServer httpServer;
	private final LicenseService licenseService = new LicenseService();
	private final MFAService mfaService = new MFAService();
	
	/**********************************************************************************************************************************************/
	
	private EldanexServerService() {
	}
	
	public static synchronized EldanexServerService getInstance() {
		if(instance == null) instance = new EldanexServerService();
		return instance;
	}
	
	/**********************************************************************************************************************************************/
	
	/**
	 * Brings up the core with the settings, then authenticates the USERID/PASSWORD settings to the
	 * vendor cloud, whose answer holds the licences LicenseService reads. A refused or failed cloud
	 * authentication is only logged: the core runs, and the licence checks fail.
	 */
	public static void login() throws Exception {
		HttpServer server = new HttpServer();
		server.start(EldanexProperties.propertiesToMap());
		getInstance().httpServer = server;
		
		String userId = EldanexProperties.getProperty(IUser.USERID, "");
		if(userId.isEmpty())
		{
			LogService.log("no "+IUser.USERID+" set, not authenticating to the cloud", Level.WARNING);
			return;
		}
		try
		{
			AuthenticationInfo ai = NetworkService.authenticateToEldanex(userId, EldanexProperties.getProperty(IUser.PASSWORD, ""), "server");
			LogService.log("cloud authentication of the server: "+ai, ai.isSuccess() ? Level.WARNING : Level.SEVERE);
		}
		catch(Exception e)
		{
			LogService.log("EXPN.cloud authentication of the server failed because "+e.getMessage(), Level.SEVERE);
		}
	}
	
	/**
	 * Stops the core; it throws when the core was not started.
	 */
	public void logout() throws Exception {
		IService service = getCoreService();
		httpServer = null;
		service.logout();
	}
	
	/**********************************************************************************************************************************************/
	
	/** The core, or null before login. */
	public IService getCoreService() {
		HttpServer server = httpServer;
		return server == null ? null : server.getCoreService();
	}
	
	/** The core serving the account: the server has one core, for its root account. */
	public IService getLocalService(long accountId) {
		return getCoreService();
	}
	
	/**
	 * True when the account is the root account and the user id (case ignored) and password match
	 * its USERID and PASSWORD settings.
	 */
	public boolean authenticate(long accountId, String userId, String password) {
		String rootUserId = EldanexProperties.getProperty(IUser.USERID, "");
		String rootPassword = EldanexProperties.getProperty(IUser.PASSWORD, "");
		return accountId == getRootAccountId() && userId != null && password != null && !rootUserId.isEmpty()
				&& userId.trim().equalsIgnoreCase(rootUserId.trim()) && password.equals(rootPassword);
	}
	
	/** The ACCOUNTID setting, -1 when it is unset or not a number. */
	public long getRootAccountId() {
		try
		{
			return Long.parseLong(EldanexProperties.getProperty(IUser.ACCOUNTID).trim());
		}
		catch(Exception e)
		{
			return -1L;
		}
	}
	
	/** True for a SERVER install. */
	public static boolean isServer() {
		return NetworkService.getInstallType() == IEldanex.INSTALL_TYPE.SERVER;
	}
	
	public LicenseService getLicenseService() {
		return licenseService;
	}
	
	public MFAService getMFAService() {
		return mfaService;
	}
	
	/**********************************************************************************************************************************************/
	
	/** Keeps the signed-in user of the web application in its session attributes. */
	public void saveLoginSession(IWebApp app, String userId, String password, long accountId) {
		app.setSessionAttribute(IUser.USERID, userId);
		app.setSessionAttribute(IUser.PASSWORD, password);
		app.setSessionAttribute(IUser.ACCOUNTID, accountId);
	}
	
	/** The account saved in the session, -1 when none is. */
	public long getSessionAccountId(IWebApp app) {
		Object accountId = app.getSessionAttribute(IUser.ACCOUNTID);
		return accountId instanceof Long ? (Long)accountId : -1L;
	}
	
	/**********************************************************************************************************************************************/
	
	/** Whether an account signs in with a verification code as well. */
	public static class MFAService {
		
		/** The MFAENABLED setting; the server's one account shares it. */
		public boolean isMFAEnabled(long accountId) {
			return EldanexProperties.getBooleanProperty(MFAENABLED, false);
		}
	}
}
