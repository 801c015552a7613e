/*
 * Streams a stored file to a signed-in client. The core's file record for the two parameters gives
 * a URI on the local disk, which must name an existing regular file; otherwise a 404 failure is
 * answered.
 */
package com.eldanex.web.shared.servlets;

import com.eldanex.base.service.IFile;
import com.eldanex.base.service.ISpace;
import com.eldanex.web.shared.service.EldanexServerService;

import java.io.File;
import java.io.IOException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Map;

import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * /gf: downloads the stored file FILEID of the space SPACEID as an attachment.
 */
@SuppressWarnings("serial")
public class FileSvt extends HttpServlet {
	
	@Override
	protected void doGet(HttpServletRequest req, HttpServletResponse resp) throws IOException {
		if(!LANAuthSvt.isSignedIn(req, resp)) return;
		
		Map<String, String> record = EldanexServerService.getInstance().getCoreService().getFilesService().getFile(req.getParameter(ISpace.SPACEID), req.getParameter(IFile.FILEID));
		// A missing record and a record without a URI both end in the 404 below.
		File file = record == null || record.get(IFile.URI) == null ? null : new File(record.get(IFile.URI));
		if(file == null || !file.isFile())
		{
			GetSvt.fail(resp, HttpServletResponse.SC_NOT_FOUND, "no file "+req.getParameter(IFile.FILEID));
			return;
		}
		// The servlet container guesses the type from the file name, and application/octet-stream
		// is used when it knows none.
		String type = getServletContext().getMimeType(file.getName());
		resp.setContentType(type == null ? "application/octet-stream" : type);
		resp.setContentLengthLong(file.length());
		// URLEncoder encodes a space as +, which filename* does not read as a space, so each +
		// becomes %20: my file.txt is sent as my%20file.txt.
		resp.setHeader("Content-Disposition", "attachment; filename*=UTF-8''"+URLEncoder.encode(file.getName(), StandardCharsets.UTF_8).replace("+", "%20"));
		Files.copy(file.toPath(), resp.getOutputStream());
	}
}
