/*
 * Answers a signed-in client with messages of a space. With MESSAGEID it returns that message's
 * keys as elements, or a 404 failure. Without MESSAGEID it reads every message page by page and
 * wraps each one in the list document.
 */
package com.eldanex.web.shared.servlets;

import com.eldanex.base.service.IMessage;
import com.eldanex.base.service.ISpace;
import com.eldanex.base.util.IPagedResult;
import com.eldanex.base.util.NoNextPageException;
import com.eldanex.core.service.MessagesService;
import com.eldanex.web.shared.service.EldanexServerService;

import java.io.IOException;
import java.util.Map;

import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * /x/gm: the message MESSAGEID of the space SPACEID, or without MESSAGEID every message of the
 * space in &lt;messages&gt;, each a &lt;message&gt;.
 */
@SuppressWarnings("serial")
public class GetMessageSvt extends HttpServlet {
	
	@Override
	protected void doGet(HttpServletRequest req, HttpServletResponse resp) throws IOException {
		if(!LANAuthSvt.isSignedIn(req, resp)) return;
		
		String spaceId = req.getParameter(ISpace.SPACEID);
		String messageId = req.getParameter(IMessage.MESSAGEID);
		MessagesService messages = EldanexServerService.getInstance().getCoreService().getMessageService();
		if(messageId != null)
		{
			// MESSAGEID must be a decimal number for Long.parseLong to read it.
			Map<String, String> message = messages.getMessage(spaceId, Long.parseLong(messageId));
			if(message == null || message.isEmpty()) GetSvt.fail(resp, HttpServletResponse.SC_NOT_FOUND, "no message "+messageId);
			else GetSvt.answer(resp, GetSvt.toXML(message));
			return;
		}
		
		StringBuilder sb = new StringBuilder("<messages>");
		// Messages are requested in ascending order, in pages of 100.
		IPagedResult pages = messages.getMessages(spaceId, "ASC", false, 100);
		try
		{
			// The loop has no exit of its own: it ends when next() throws NoNextPageException,
			// caught below, so every page is appended before the closing tag.
			while(true)
			{
				for(Map<String, String> message : pages.next()) sb.append("<message>").append(GetSvt.toXML(message)).append("</message>");
			}
		}
		catch(NoNextPageException e)
		{
		}
		GetSvt.answer(resp, sb.append("</messages>").toString());
	}
}
