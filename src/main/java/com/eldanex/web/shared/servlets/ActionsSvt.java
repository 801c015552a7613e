/*
 * Handles the signed-in action request at /x/a for both GET and POST. logout is logged, answered
 * with an empty success and flushed, and then the force-logout event is published. Any other
 * action, or none, gets a 400 failure.
 */
package com.eldanex.web.shared.servlets;

import com.eldanex.base.service.EventService;
import com.eldanex.base.service.IEvent;
import com.eldanex.base.service.IUser;
import com.eldanex.base.service.LogService;

import java.io.IOException;
import java.util.logging.Level;

import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * /x/a: action=logout answers, then raises IEvent.EVENT.FORCELOGOUT (which stops the server).
 */
@SuppressWarnings("serial")
public class ActionsSvt extends HttpServlet {
	
	@Override
	protected void doGet(HttpServletRequest req, HttpServletResponse resp) throws IOException {
		doPost(req, resp);
	}
	
	@Override
	protected void doPost(HttpServletRequest req, HttpServletResponse resp) throws IOException {
		// Nothing more happens when isSignedIn returns false.
		if(!LANAuthSvt.isSignedIn(req, resp)) return;
		
		String action = req.getParameter("action");
		if("logout".equalsIgnoreCase(action))
		{
			String by = "logout action of "+req.getSession().getAttribute(IUser.USERID)+" from "+req.getRemoteAddr();
			LogService.log(by, Level.WARNING);
			GetSvt.answer(resp, "");
			// Flushing commits the answer to the client before the event's handlers stop the
			// server.
			resp.flushBuffer();
			// Raised off the request's thread: its handlers stop the server that serves this request.
			new Thread(() -> EventService.publish(IEvent.EVENT.FORCELOGOUT, by)).start();
		}
		else
		{
			GetSvt.fail(resp, HttpServletResponse.SC_BAD_REQUEST, "unknown action "+action);
		}
	}
}
