package com.eldanex.web.shared.servlets;

import com.eldanex.base.service.IUser;
import com.eldanex.base.service.LogService;
import com.eldanex.web.shared.service.EldanexServerService;

import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.logging.Level;

import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

/**
 * /la: authenticates a device of the LAN with USERID and PASSWORD against the root account (or
 * ACCOUNTID when given), registers it (DEVICEID, DEVICENAME, FNAME, LNAME, the caller's address as
 * FROMIP) with the core's contacts and marks the session signed in. Answers the document that
 * AuthenticationInfo reads: status, details, ACCOUNTID and licenses.
 */
@SuppressWarnings("serial")
public class LANAuthSvt extends HttpServlet {
	
	/** The session attribute that marks a signed-in device. */
	public static final String SIGNEDIN = "SIGNEDIN";
	
	@Override
	protected void doGet(HttpServletRequest req, HttpServletResponse resp) throws IOException {
		doPost(req, resp);
	}
	
	@Override
	protected void doPost(HttpServletRequest req, HttpServletResponse resp) throws IOException {
		EldanexServerService server = EldanexServerService.getInstance();
		String userId = req.getParameter(IUser.USERID);
		String deviceId = req.getParameter(IUser.DEVICEID);
		String accountId = req.getParameter(IUser.ACCOUNTID);
		long account = accountId == null || accountId.isEmpty() ? server.getRootAccountId() : Long.parseLong(accountId);
		
		HttpSession session = req.getSession();
		session.removeAttribute(SIGNEDIN);
		if(deviceId == null || deviceId.isEmpty() || !server.authenticate(account, userId, req.getParameter(IUser.PASSWORD)))
		{
			LogService.log("LAN authentication failed for "+userId+" from "+req.getRemoteAddr(), Level.SEVERE);
			GetSvt.fail(resp, HttpServletResponse.SC_OK, "invalid userid, password or deviceid");
			return;
		}
		
		Map<String, String> device = new LinkedHashMap<String, String>();
		device.put(IUser.USERID, userId);
		device.put(IUser.DEVICEID, deviceId);
		for(String key : new String[] {IUser.DEVICENAME, IUser.FNAME, IUser.LNAME})
		{
			if(req.getParameter(key) != null) device.put(key, req.getParameter(key));
		}
		device.put(IUser.FROMIP, req.getRemoteAddr());
		server.getCoreService().getContactsService().addDevice(device);
		
		session.setAttribute(IUser.USERID, userId);
		session.setAttribute(IUser.DEVICEID, deviceId);
		session.setAttribute(IUser.ACCOUNTID, account);
		session.setAttribute(SIGNEDIN, Boolean.TRUE);
		LogService.log("LAN authentication of "+device, Level.WARNING);
		GetSvt.answer(resp, "<details/><"+IUser.ACCOUNTID+">"+account+"</"+IUser.ACCOUNTID+"><licenses/>");
	}
	
	/** True for a signed-in session, else answers 401 and returns false. */
	static boolean isSignedIn(HttpServletRequest req, HttpServletResponse resp) throws IOException {
		HttpSession session = req.getSession(false);
		if(session != null && Boolean.TRUE.equals(session.getAttribute(SIGNEDIN))) return true;
		GetSvt.fail(resp, HttpServletResponse.SC_UNAUTHORIZED, "not signed in");
		return false;
	}
}
