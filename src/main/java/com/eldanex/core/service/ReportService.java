package com.eldanex.core.service;

import com.eldanex.base.service.IFile;
import com.eldanex.base.service.ISpace;
import com.eldanex.base.service.IUser;
import com.eldanex.base.util.TimeUtil;

import java.io.File;
import java.io.PrintWriter;
import java.nio.charset.StandardCharsets;
import java.util.Date;
import java.util.List;
import java.util.Map;

/**
 * Saves the transfer log of one direction, filtered as FilesService.getXferLogs filters it
 * (newest first), into a new file of a folder: "eldanex-report-sent-*.csv" and the like. Each row
 * has the subject, the device at the other end, the file, the date, the IP and the speed (bytes a
 * second) of a transfer; the checksum forms add the file's hash. A CSV file has a header line
 * and quotes the values that hold a comma, a quote or a line break; an HTML file is one table.
 */
public class ReportService {
	private static final String[] HEADERS = { "Subject", "Device", "File", "Date", "IP", "Speed", "Checksum" };

	private final FilesService filesService;
	private final ContactsService contactsService;

	public ReportService(FilesService filesService, ContactsService contactsService) {
		this.filesService = filesService;
		this.contactsService = contactsService;
	}

	public File saveReportAsHTML(File folder, byte status, String spaceId, String userId, Date after, Date before) throws Exception {
		return save(folder, status, spaceId, userId, after, before, true, false);
	}

	public File saveReportAsCSV(File folder, byte status, String spaceId, String userId, Date after, Date before) throws Exception {
		return save(folder, status, spaceId, userId, after, before, false, false);
	}

	public File saveReportAsHTMLWithChecksum(File folder, byte status, String spaceId, String userId, Date after, Date before) throws Exception {
		return save(folder, status, spaceId, userId, after, before, true, true);
	}

	public File saveReportAsCSVWithChecksum(File folder, byte status, String spaceId, String userId, Date after, Date before) throws Exception {
		return save(folder, status, spaceId, userId, after, before, false, true);
	}

	private File save(File folder, byte status, String spaceId, String userId, Date after, Date before, boolean html, boolean checksum) throws Exception {
		boolean sent = status == IFile.FILE_STATUS_SENT;
		List<Map<String, String>> logs = FilesService.all(filesService.getXferLogs(spaceId, userId, "%", after, before, status, IUser.CREATED, false, 0));
		int columns = checksum ? HEADERS.length : HEADERS.length - 1;
		File file = File.createTempFile("eldanex-report-" + (sent ? "sent" : "received") + "-", html ? ".html" : ".csv", folder);
		try (PrintWriter out = new PrintWriter(file, StandardCharsets.UTF_8)) {
			if (html) out.println("<html><head><meta charset=\"UTF-8\"><title>Eldanex report</title></head><body><table border=\"1\">");
			row(out, HEADERS, columns, html, "th");
			for (Map<String, String> log : logs) {
				String created = log.get(IUser.CREATED);
				String[] values = {
						log.get(ISpace.SUBJECT),
						sent ? contactsService.getUserNameDeviceName(log.get(IUser.TOUSERID), log.get(IUser.TODEVICEID))
								: contactsService.getUserNameDeviceName(log.get(IUser.FROMUSERID), log.get(IUser.FROMDEVICEID)),
						log.get(IFile.FILENAME),
						created == null ? null : TimeUtil.getDayMonthYearTime(new Date(Long.parseLong(created))),
						log.get(sent ? IUser.TOIP : IUser.FROMIP),
						log.get(IUser.BW),
						log.get(IFile.HASH) };
				row(out, values, columns, html, "td");
			}
			if (html) out.println("</table></body></html>");
		}
		return file;
	}

	private static void row(PrintWriter out, String[] values, int columns, boolean html, String cell) {
		StringBuilder sb = new StringBuilder(html ? "<tr>" : "");
		for (int i = 0; i < columns; i++) {
			String v = values[i] == null ? "" : values[i];
			if (html) {
				sb.append('<').append(cell).append('>').append(v.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;")).append("</").append(cell).append('>');
			} else {
				if (i > 0) sb.append(',');
				sb.append(v.matches("(?s).*[,\"\r\n].*") ? "\"" + v.replace("\"", "\"\"") + "\"" : v);
			}
		}
		out.println(html ? sb.append("</tr>") : sb);
	}
}
