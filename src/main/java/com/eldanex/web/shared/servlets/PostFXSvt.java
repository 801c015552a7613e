package com.eldanex.web.shared.servlets;

import com.eldanex.base.service.DownloadService;
import com.eldanex.base.service.EldanexProperties;
import com.eldanex.base.service.IFile;
import com.eldanex.base.service.ISpace;
import com.eldanex.base.service.IUser;
import com.eldanex.base.service.LogService;
import com.eldanex.base.service.TransfersService;
import com.eldanex.base.util.Xfer;
import com.eldanex.common.util.WebUtil;

import java.io.File;
import java.io.IOException;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.logging.Level;

import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

/**
 * /sfx: receives the request's body as the file FILEID named FILENAME of the space SPACEID (in the
 * query) from the signed-in device, into SPACEID/FILENAME under the data folder, through
 * TransfersService; answers the file's SPACEID, FILEID, FILENAME and SIZE.
 */
@SuppressWarnings("serial")
public class PostFXSvt extends HttpServlet {
	
	@Override
	protected void doPost(HttpServletRequest req, HttpServletResponse resp) throws IOException {
		if(!LANAuthSvt.isSignedIn(req, resp)) return;
		
		String spaceId = query(req, ISpace.SPACEID);
		String fileId = query(req, IFile.FILEID);
		String fileName = query(req, IFile.FILENAME);
		if(spaceId == null || spaceId.isEmpty() || fileId == null || fileName == null || new File(fileName).getName().isEmpty())
		{
			GetSvt.fail(resp, HttpServletResponse.SC_BAD_REQUEST, ISpace.SPACEID+", "+IFile.FILEID+" and "+IFile.FILENAME+" are required");
			return;
		}
		File file = new File(new File(DownloadService.getDataDir(), new File(spaceId).getName()), new File(fileName).getName());
		
		Map<String, String> xfer = xfer(req, false);
		xfer.put(IFile.FILENAME, file.getName());
		xfer.put(IFile.URI, file.getAbsolutePath());
		try
		{
			Xfer received = TransfersService.getInstance().receive(xfer, req.getInputStream());
			Map<String, String> answer = new HashMap<String, String>();
			answer.put(ISpace.SPACEID, spaceId);
			answer.put(IFile.FILEID, fileId);
			answer.put(IFile.FILENAME, received.filename);
			answer.put(IFile.SIZE, Long.toString(received.file.length()));
			GetSvt.answer(resp, GetSvt.toXML(answer));
		}
		catch(Exception e)
		{
			LogService.log("EXPN.receiving "+xfer+" failed because "+e.getMessage(), Level.SEVERE);
			GetSvt.fail(resp, HttpServletResponse.SC_INTERNAL_SERVER_ERROR, "file not received: "+e.getMessage());
		}
	}
	
	/**
	 * The transfer of SPACEID and FILEID between the signed-in device and this server (its USERID
	 * and DEVICEID settings): the device sends when the server receives, and the other way.
	 */
	static Map<String, String> xfer(HttpServletRequest req, boolean serverSends) {
		HttpSession session = req.getSession();
		String[] device = {(String)session.getAttribute(IUser.USERID), (String)session.getAttribute(IUser.DEVICEID), req.getRemoteAddr()};
		String[] server = {EldanexProperties.getProperty(IUser.USERID, ""), EldanexProperties.getProperty(IUser.DEVICEID, ""), req.getLocalAddr()};
		String[] from = serverSends ? server : device;
		String[] to = serverSends ? device : server;
		
		Map<String, String> xfer = new HashMap<String, String>();
		xfer.put(ISpace.SPACEID, query(req, ISpace.SPACEID));
		xfer.put(IFile.FILEID, query(req, IFile.FILEID));
		xfer.put(IUser.FROMUSERID, from[0]);
		xfer.put(IUser.FROMDEVICEID, from[1]);
		xfer.put(IUser.FROMIP, from[2]);
		xfer.put(IUser.TOUSERID, to[0]);
		xfer.put(IUser.TODEVICEID, to[1]);
		xfer.put(IUser.TOIP, to[2]);
		return xfer;
	}
	
	/** The value of name in the request's query: getParameter would read a form-encoded body, which is the file. */
	static String query(HttpServletRequest req, String name) {
		Collection<String> values = WebUtil.extractURLParameters("?"+req.getQueryString()).get(name);
		return values == null ? null : values.iterator().next();
	}
}
