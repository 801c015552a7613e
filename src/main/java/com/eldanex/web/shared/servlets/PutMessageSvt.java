package com.eldanex.web.shared.servlets;

import com.eldanex.base.service.IMessage;
import com.eldanex.base.service.ISpace;
import com.eldanex.base.service.IUser;
import com.eldanex.web.shared.service.EldanexServerService;

import java.io.IOException;
import java.util.Map;

import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

/**
 * /x/pm: adds the message DESCRIPTION to the space SPACEID from the signed-in device, with
 * MESSAGEID and TIMESTAMP (now unless given), ACCESSSTATUS and FLAGS (0 unless given); a space
 * that names a registered protocol hands the message to its handler. Answers the stored message.
 */
@SuppressWarnings("serial")
public class PutMessageSvt extends HttpServlet {
	
	@Override
	protected void doPost(HttpServletRequest req, HttpServletResponse resp) throws IOException {
		if(!LANAuthSvt.isSignedIn(req, resp)) return;
		
		String spaceId = req.getParameter(ISpace.SPACEID);
		String message = req.getParameter(IMessage.DESCRIPTION);
		if(spaceId == null || spaceId.isEmpty() || message == null)
		{
			GetSvt.fail(resp, HttpServletResponse.SC_BAD_REQUEST, ISpace.SPACEID+" and "+IMessage.DESCRIPTION+" are required");
			return;
		}
		long now = System.currentTimeMillis();
		HttpSession session = req.getSession();
		try
		{
			Map<String, String> stored = EldanexServerService.getInstance().getCoreService().getMessageService().addMessage(spaceId,
					number(req, IMessage.MESSAGEID, now), message, (String)session.getAttribute(IUser.USERID), (String)session.getAttribute(IUser.DEVICEID),
					(byte)number(req, IMessage.ACCESSSTATUS, 0), (byte)number(req, IMessage.FLAGS, 0), number(req, IMessage.TIMESTAMP, now));
			GetSvt.answer(resp, GetSvt.toXML(stored));
		}
		catch(Exception e)
		{
			GetSvt.fail(resp, HttpServletResponse.SC_INTERNAL_SERVER_ERROR, "message not added: "+e.getMessage());
		}
	}
	
	private static long number(HttpServletRequest req, String name, long defaultValue) {
		String value = req.getParameter(name);
		return value == null || value.isEmpty() ? defaultValue : Long.parseLong(value);
	}
}
