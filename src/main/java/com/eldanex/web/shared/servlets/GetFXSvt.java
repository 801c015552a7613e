/*
 * Checks sign-in and that both parameters are present, builds the transfer record through
 * PostFXSvt.xfer, and has TransfersService write the file straight into the response as
 * application/octet-stream.
 */
package com.eldanex.web.shared.servlets;

import com.eldanex.base.service.IFile;
import com.eldanex.base.service.ISpace;
import com.eldanex.base.service.LogService;
import com.eldanex.base.service.TransfersService;

import java.io.IOException;
import java.util.Map;
import java.util.logging.Level;

import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * /rfx: sends the stored file FILEID of the space SPACEID to the signed-in device through
 * TransfersService, which logs it as sent.
 */
@SuppressWarnings("serial")
public class GetFXSvt extends HttpServlet {
	
	@Override
	protected void doGet(HttpServletRequest req, HttpServletResponse resp) throws IOException {
		if(!LANAuthSvt.isSignedIn(req, resp)) return;
		
		if(req.getParameter(ISpace.SPACEID) == null || req.getParameter(IFile.FILEID) == null)
		{
			GetSvt.fail(resp, HttpServletResponse.SC_BAD_REQUEST, ISpace.SPACEID+" and "+IFile.FILEID+" are required");
			return;
		}
		Map<String, String> xfer = PostFXSvt.xfer(req, true);
		resp.setContentType("application/octet-stream");
		try
		{
			TransfersService.getInstance().send(xfer, resp.getOutputStream());
		}
		catch(Exception e)
		{
			LogService.log("EXPN.sending "+xfer+" failed because "+e.getMessage(), Level.SEVERE);
			// Once the response is committed its status can no longer change, so the failure is
			// rethrown as IOException; before that point the buffer is reset and a 404 failure
			// answer replaces it.
			if(resp.isCommitted()) throw new IOException(e);
			resp.reset();
			GetSvt.fail(resp, HttpServletResponse.SC_NOT_FOUND, "file not sent: "+e.getMessage());
		}
	}
}
