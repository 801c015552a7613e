package com.eldanex.web.shared.servlets;

import com.eldanex.base.service.IEldanex;
import com.eldanex.base.service.ISpace;
import com.eldanex.web.shared.service.EldanexServerService;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Map;

import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * /rdx: ping=true answers "Eldanex" and the release (open to all, also served by the war at
 * /b6/rdx); SPACEID answers that space's record.
 * <p>
 * The servlets of /b4 answer an XML document &lt;response&gt; with &lt;status&gt; success and
 * the record's keys as elements, or status failure with &lt;details&gt;.
 */
@SuppressWarnings("serial")
public class GetSvt extends HttpServlet {
	
	@Override
	protected void doGet(HttpServletRequest req, HttpServletResponse resp) throws IOException {
		if("true".equalsIgnoreCase(req.getParameter("ping")))
		{
			write(resp, HttpServletResponse.SC_OK, "text/plain", "Eldanex "+IEldanex.release);
			return;
		}
		if(!LANAuthSvt.isSignedIn(req, resp)) return;
		
		Map<String, String> space = EldanexServerService.getInstance().getCoreService().getSpacesService().getSpaceById(req.getParameter(ISpace.SPACEID));
		if(space == null || space.isEmpty()) fail(resp, HttpServletResponse.SC_NOT_FOUND, "no space "+req.getParameter(ISpace.SPACEID));
		else answer(resp, toXML(space));
	}
	
	/**********************************************************************************************************************************************/
	
	/** Answers status success followed by the given elements. */
	static void answer(HttpServletResponse resp, String elements) throws IOException {
		write(resp, HttpServletResponse.SC_OK, "text/xml", "<response><status>success</status>"+elements+"</response>");
	}
	
	/** Answers status failure with the details. */
	static void fail(HttpServletResponse resp, int httpStatus, String details) throws IOException {
		write(resp, httpStatus, "text/xml", "<response><status>failure</status><details>"+escape(details)+"</details></response>");
	}
	
	/** One element a key, holding its value. */
	static String toXML(Map<String, String> values) {
		StringBuilder sb = new StringBuilder();
		for(Map.Entry<String, String> e : values.entrySet())
		{
			sb.append('<').append(e.getKey()).append('>').append(escape(e.getValue())).append("</").append(e.getKey()).append('>');
		}
		return sb.toString();
	}
	
	private static String escape(String s) {
		return s == null ? "" : s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}
	
	private static void write(HttpServletResponse resp, int httpStatus, String type, String text) throws IOException {
		resp.setStatus(httpStatus);
		resp.setContentType(type+"; charset=UTF-8");
		resp.getOutputStream().write(text.getBytes(StandardCharsets.UTF_8));
	}
}
