/*
 * Stores a space posted by a signed-in device. LANAuthSvt.isSignedIn gates the request and SPACEID
 * is required; the other parameters go to the core's SpacesService.addSpace, with the session's
 * USERID as creator. A false result answers 409, and a stored space is read back by its id and
 * answered as XML through GetSvt, so the answer shows what the store holds rather than echoing the
 * parameters.
 */
package com.eldanex.web.shared.servlets;

import com.eldanex.base.service.ISpace;
import com.eldanex.base.service.IUser;
import com.eldanex.persistence.sql.service.SpacesService;
import com.eldanex.web.shared.service.EldanexServerService;

import java.io.IOException;

import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * /sdx: stores a space from the parameters SPACEID, SUBJECT, DESCRIPTION, PARENTID, SENDSTATUS
 * (0 unless given) and CREATED (now unless given), created by the signed-in user; answers the
 * stored space.
 */
@SuppressWarnings("serial")
public class PostSvt extends HttpServlet {
	
	@Override
	protected void doPost(HttpServletRequest req, HttpServletResponse resp) throws IOException {
		// On false, isSignedIn has already written the 401 answer, so nothing more may be written
		// here.
		if(!LANAuthSvt.isSignedIn(req, resp)) return;
		
		String spaceId = req.getParameter(ISpace.SPACEID);
		if(spaceId == null || spaceId.isEmpty())
		{
			GetSvt.fail(resp, HttpServletResponse.SC_BAD_REQUEST, ISpace.SPACEID+" is required");
			return;
		}
		String sendStatus = req.getParameter(ISpace.SENDSTATUS);
		String created = req.getParameter(ISpace.CREATED);
		
		SpacesService spaces = EldanexServerService.getInstance().getCoreService().getSpacesService();
		// Only an absent parameter takes its default (0 for SENDSTATUS, the current time in
		// milliseconds for CREATED); a present value must parse as a byte or a long.
		if(!spaces.addSpace(spaceId, req.getParameter(ISpace.SUBJECT), req.getParameter(ISpace.DESCRIPTION),
				(String)req.getSession().getAttribute(IUser.USERID), req.getParameter(ISpace.PARENTID),
				sendStatus == null ? 0 : Byte.parseByte(sendStatus), created == null ? System.currentTimeMillis() : Long.parseLong(created)))
		{
			GetSvt.fail(resp, HttpServletResponse.SC_CONFLICT, "space "+spaceId+" was not stored");
			return;
		}
		GetSvt.answer(resp, GetSvt.toXML(spaces.getSpaceById(spaceId)));
	}
}
