/*
 * Tests SQLService's sub-services on a new H2 database in each test's own temporary folder. open()
 * creates the service and a space titled "Holiday" with owner ann under a random id, and close()
 * shuts the service after the test. addFile inserts a file into that space with a random id, so
 * each test builds just the rows it needs. The tests then check how the services relate to each
 * other. New members get files queued unless a transfer log shows the file already went to them,
 * status changes end pending work, paging moves page by page, and totals and percentages are
 * computed from the rows.
 */
package com.eldanex.persistence;

import static org.junit.jupiter.api.Assertions.*;

import com.eldanex.base.service.EldanexProperties;
import com.eldanex.base.service.IFile;
import com.eldanex.base.service.IMessage;
import com.eldanex.base.service.IPreferences;
import com.eldanex.base.service.ISpace;
import com.eldanex.base.service.IUser;
import com.eldanex.base.util.IPagedResult;
import com.eldanex.base.util.NoNextPageException;
import com.eldanex.persistence.sql.service.FilesService;
import com.eldanex.persistence.sql.service.SQLService;
import com.eldanex.providers.h2.H2Provider;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Spaces, members, files, transfer logs, messages, errors, compression savings, preferences and
 * record counts through SQLService over an H2 database in a temporary folder.
 */
class SQLServiceTest {

	/**
	 * A fresh folder for each test means a fresh database for each test.
	 */
	@TempDir
	File dir;
	SQLService sql;
	/**
	 * The space id is new for each test, because JUnit makes a new instance for every test.
	 */
	String space = UUID.randomUUID().toString();
	long now = System.currentTimeMillis();

	@BeforeEach
	void open() throws Exception {
		sql = new SQLService(new H2Provider());
		// The database file is created in dir; recordCountsTablePrintAndSize checks for
		// eldanex.mv.db there.
		sql.init(null, dir.getAbsolutePath());
		// Adding a new space id returns true; spacesOptionsAndSendCompletedMarks checks that a
		// repeated id returns false.
		assertTrue(sql.getSpacesService().addSpace(space, "Holiday", "photos", "ann", null, (byte) 0, now));
	}

	@AfterEach
	void close() {
		sql.close();
	}

	/**
	 * The name "a" + id + ".jpg" lets a search on part of the id find the file. The size of 10 is
	 * what getFile reports back as "10".
	 */
	String addFile(byte status, String owner, String device) {
		String id = UUID.randomUUID().toString();
		assertTrue(sql.getFilesService().addFile(space, id, "a" + id + ".jpg", 10, "h", now, now, owner, device, status));
		return id;
	}

	@Test
	void spacesOptionsAndSendCompletedMarks() {
		// A second space with the same id is refused and does not overwrite the first. The title
		// changes only through updateSpace.
		assertFalse(sql.getSpacesService().addSpace(space, "again", "", "ann", null, (byte) 0, now));
		sql.getSpacesService().updateSpace(space, "Trip", "all photos");
		assertEquals("Trip", sql.getSpacesService().getSpaceById(space).get(ISpace.SUBJECT));
		// The list filters by space type: type 0 matches the space from open(), and type 1 matches
		// none.
		assertEquals(1, sql.getSpacesService().getSpaces(Arrays.asList((byte) 0), ISpace.SUBJECT, true).size());
		assertTrue(sql.getSpacesService().getSpaces(Arrays.asList((byte) 1), null, true).isEmpty());
		sql.getSpacesService().updateSpaceOption(space, "color", "red");
		sql.getSpacesService().updateSpaceOption(space, "color", "blue");
		// Setting the same option twice keeps only the last value.
		assertEquals("blue", sql.getSpacesService().getSpaceOption(space, "color"));
		// Bob gets the space as unsent until a "files" send-completed mark is added for him.
		assertEquals(1, sql.getSpacesService().getUnSentSpacesForUser("ann", "bob", null).size());
		sql.getSpacesService().addSendCompleted("bob", space, "files");
		assertTrue(sql.getSpacesService().isSendCompleted("bob", space, "files"));
		assertTrue(sql.getSpacesService().getUnSentSpacesForUser("ann", "bob", null).isEmpty());
		sql.getSpacesService().deleteSendCompleted("bob", space, "files");
		assertFalse(sql.getSpacesService().isSendCompleted("bob", space, "files"));
		sql.getSpacesService().deleteSpace(space);
		assertTrue(sql.getSpacesService().getSpaceById(space).isEmpty());
	}

	@Test
	void memberAddedGetsPendingAndSentFilesUnlessAlreadyTransferred() {
		String pending = addFile(IFile.FILE_STATUS_PENDING_SEND, "ann", "d1");
		String sent = addFile(IFile.FILE_STATUS_SENT, "ann", "d1");
		// This file's transfer log below records it as already sent to bob/d2.
		String xfered = addFile(IFile.FILE_STATUS_SENT, "ann", "d1");
		addFile(IFile.FILE_STATUS_PENDING_RECEIVE, "cy", "d9");
		sql.getXferLogService().addXferLog(xfered, space, IFile.FILE_STATUS_SENT, "ann/d1", "bob/d2", "x", "/x", "h", "jpg", new Date(), 10, 1, "10.0.0.1", "80", "LAN", 5);
		// Adding bob/d2 queues files for him: the pending and the sent one. The
		// already-transferred file and the pending receive owned by cy are left out, for 2 in all.
		sql.getMembersService().addMember(space, "bob", "d2");
		assertTrue(sql.getMembersService().isMember(space, "bob", "d2"));
		assertEquals(1, sql.getMembersService().getSpaces("bob", "d2").size());
		// Bob has no membership on d9.
		assertTrue(sql.getMembersService().getSpaces("bob", "d9").isEmpty());
		List<Map<String, String>> queued = sql.getFilesService().getUnsentFiles(space, "bob", 0);
		assertEquals(2, queued.size());
		// Every queued row is addressed to the member's device, d2.
		assertTrue(queued.stream().allMatch(f -> f.get(IUser.DEVICEID).equals("d2")));
		assertTrue(queued.stream().map(f -> f.get(IFile.FILEID)).toList().containsAll(Arrays.asList(pending, sent)));
		// the joined list: files for everybody but the local device, with the file's record
		List<Map<String, String>> unsent = sql.getFilesService().getUnsentFiles(space, "ann", "d1", 0);
		// Owner ann on local device d1 sees the same two queued rows, here joined with the file's
		// own fields.
		assertEquals(2, unsent.size());
		assertNotNull(unsent.get(0).get(IFile.FILENAME));

		sql.getMembersService().addMember(space, "cy", "Default");
		// A member on the placeholder "Default" device gets nothing queued.
		assertTrue(sql.getFilesService().getUnsentFiles(space, "cy", 0).isEmpty());
		// once the default device is replaced by a real one, it gets the files too
		sql.getMembersService().replaceDefaultDeviceWithDeviceID("cy", "d3");
		assertTrue(sql.getMembersService().isMember(space, "cy", "d3"));
		assertFalse(sql.getMembersService().isMember(space, "cy", "Default"));
		assertEquals(3, sql.getFilesService().getUnsentFiles(space, "cy", 0).size());

		// Clearing bob's queue leaves his membership in place until deleteMember.
		sql.getFilesService().deletePending(space, "bob", "d2");
		assertTrue(sql.getFilesService().getUnsentFiles(space, "bob", 0).isEmpty());
		sql.getMembersService().deleteMember(space, "bob", "d2");
		// Only cy/d3 is left as a member after bob is removed.
		assertEquals(1, sql.getMembersService().getMembers(space).size());
	}

	@Test
	void filesPendingDeletedFoldersAndSearch() throws Exception {
		FilesService fs = sql.getFilesService();
		String mine = addFile(IFile.FILE_STATUS_PENDING_SEND, "ann", "d1");
		String theirs = addFile(IFile.FILE_STATUS_PENDING_RECEIVE, "bob", "d2");
		// Both files, the pending send and the pending receive, count in the space.
		assertEquals(2, fs.getFilesCount(space));
		assertEquals("10", fs.getFile(space, IFile.FILEID, mine).get(IFile.SIZE));
		assertTrue(fs.isPendingSend(space, mine));
		assertTrue(fs.isPendingReceive(space, theirs));
		assertFalse(fs.hasNextPendingSend(space, mine, "d1"));
		// Pending receives are matched against the space's channel option: "lan" finds bob's file,
		// and "wan" does not.
		sql.getSpacesService().updateSpaceOption(space, ISpace.SPACE_OPTION_CHANNEL, "lan");
		assertTrue(fs.hasNextPendingReceive(space, "bob", "lan"));
		assertFalse(fs.hasNextPendingReceive(space, "bob", "wan"));
		// The row joins the file with its space's channel option and title.
		List<Map<String, String>> next = fs.getNextPendingReceives(5, null, null, 0, null, true);
		assertEquals(theirs, next.get(0).get(IFile.FILEID));
		assertEquals("lan", next.get(0).get(ISpace.SPACE_OPTION_CHANNEL));
		assertEquals("Holiday", next.get(0).get(ISpace.SUBJECT));
		// With theirs as the fifth argument, the same query returns no rows.
		assertTrue(fs.getNextPendingReceives(5, null, null, 0, theirs, true).isEmpty());
		// Once the file is marked received, bob has nothing pending to receive.
		fs.handleFileStatusChanged(space, theirs, "bob", "d2", IFile.FILE_STATUS_RECEIVED);
		assertFalse(fs.hasNextPendingReceive(space, "bob"));

		// Moves mine into folder f1, which is then added and placed under root.
		fs.updateFile(space, mine, IFile.PARENTURIID, "f1");
		fs.addFolder(space, "f1", "Pics", now, now, now, (byte) 1);
		fs.updateFolder(space, "f1", Map.of(IFile.PARENTURIID, "root"));
		assertEquals("Pics", fs.getFoldersByParentURIID(space, "root").get(0).get(IFile.FILENAME));
		// The two calls together find two rows.
		assertEquals(2, fs.getFiles(space, "f1", false).size() + fs.getFiles(space, "root", true).size());
		assertEquals(mine, fs.getFilesByParentURIID(space, "f1", 10).next().get(0).get(IFile.FILEID));
		// The folder is found by the type byte it was added with.
		assertEquals("f1", fs.getFolder(space, (byte) 1).get(IFile.FILEID));
		// UUIDs are lowercase hex, so the uppercased prefix still finding the file shows the
		// search ignores case.
		assertEquals(1, fs.getFilesByKeyword(space, mine.substring(0, 8).toUpperCase(), 0).getTotal());

		// Deleted-file records are kept apart from the files themselves and carry a TYPE column.
		fs.addDeletedFile(space, "gone", "file", now);
		assertEquals("file", fs.getDeletedFile(space, "gone").get("TYPE"));
		assertEquals(1, fs.getDeletedFilesBySpaceId(space, 10).getTotal());
		fs.deleteDeletedFile(space, "gone", "file");
		assertTrue(fs.getDeletedFile(space, "gone").isEmpty());

		fs.deleteFile(space, mine);
		// Deleting the file also ends its pending send.
		assertFalse(fs.isPendingSend(space, mine));
		assertEquals(1, fs.getFilesCount(space));
	}

	@Test
	void addFileRefusesBadIdsAndMissingFields() {
		FilesService fs = sql.getFilesService();
		String id = UUID.randomUUID().toString();
		// A space id that is not a UUID is refused.
		assertFalse(fs.addFile("not-a-uuid", id, "a", 1, "h", 0, now, "ann", "d1", (byte) 0));
		// A null owner is refused.
		assertFalse(fs.addFile(space, id, "a", 1, "h", 0, now, null, "d1", (byte) 0));
		// Neither refused call left a row behind.
		assertEquals(0, fs.getFilesCount(space));
		assertFalse(fs.isPendingSend(space, id));
	}

	@Test
	void pagingEndsWithNoNextPageException() throws Exception {
		// With no matching rows, the first next() already throws.
		IPagedResult pr = sql.getFilesService().getFilesByStatus(null, false, IFile.FILE_STATUS_PENDING_SEND, 0);
		assertEquals(0, pr.getTotal());
		assertThrows(NoNextPageException.class, pr::next);
		// Five deleted records go in with times 0 to 4. Read with pages of two, they come out as
		// [gone0, gone1], [gone2, gone3], [gone4].
		for (int i = 0; i < 5; i++) sql.getFilesService().addDeletedFile(space, "gone" + i, "file", i);
		pr = sql.getFilesService().getDeletedFilesBySpaceId(space, 2);
		assertEquals(5, pr.getTotal());
		// Calling previous() before any next() throws.
		assertThrows(NoNextPageException.class, pr::previous);
		assertEquals("gone0", pr.next().get(0).get(IFile.FILEID));
		assertEquals(2, pr.next().size());
		assertEquals("gone4", pr.next().get(0).get(IFile.FILEID));
		// The third page was the last one, so a fourth next() throws.
		assertThrows(NoNextPageException.class, pr::next);
		// Stepping back from page three gives page two, starting at gone2.
		assertEquals("gone2", pr.previous().get(0).get(IFile.FILEID));
		assertEquals("gone0", pr.previous().get(0).get(IFile.FILEID));
		assertThrows(NoNextPageException.class, pr::previous);
	}

	@Test
	void transferLogsWithReportKeys() throws Exception {
		String file = addFile(IFile.FILE_STATUS_SENT, "ann", "d1");
		// Two logs: a send from ann/d1 to bob/d2 at now with bandwidth 2000, and a receive from
		// cy/d3 to ann/d1 one millisecond later.
		sql.getXferLogService().addXferLog(file, space, IFile.FILE_STATUS_SENT, "ann/d1", "bob/d2", "a.jpg", "/a.jpg", "h", "jpg", new Date(now), 4000, 1, "10.0.0.1", "80", "LAN", 2000);
		sql.getXferLogService().addXferLog(file, space, IFile.FILE_STATUS_RECEIVED, "cy/d3", "ann/d1", "b.jpg", "/b.jpg", "h", "jpg", new Date(now + 1), 10, 1, "10.0.0.3", "80", "LAN", 0);
		// Asks for bob's sent logs ordered by CREATED, in pages of 20.
		IPagedResult pr = sql.getXferLogService().getXferLogs("bob", null, null, null, null, IFile.FILE_STATUS_SENT, IUser.CREATED, false, 20);
		Map<String, String> log = pr.next().get(0);
		assertEquals(1, pr.getTotal());
		assertEquals("Holiday", log.get(ISpace.SUBJECT));
		// The stored "bob/d2" comes back split, giving d2 as the receiving device and ann as the
		// sender.
		assertEquals("d2", log.get(IUser.TODEVICEID));
		assertEquals("ann", log.get(IUser.FROMUSERID));
		assertEquals("2000", log.get(IUser.BW));
		// CREATED is the millisecond time of the Date that was passed in.
		assertEquals(Long.toString(now), log.get(IUser.CREATED));
		// The two queries together return both of ann's logs.
		assertEquals(2, sql.getXferLogService().getXferLogs("ann", (byte) 1, null, null, null).size() + sql.getXferLogService().getXferLogs("ann", (byte) 3, null, null, null).size());
		// A date bound of now + 1 leaves out the send logged at now.
		assertEquals(0, sql.getXferLogService().getXferLogs("ann", null, null, new Date(now + 1), null, IFile.FILE_STATUS_SENT, null, true, 20).getTotal());
		assertTrue(sql.getXferLogService().isAlreadyXfered(space, file, "bob", "d2", IFile.FILE_STATUS_SENT));
		// The check covers the exact user and device, so d9 does not count as already sent.
		assertFalse(sql.getXferLogService().isAlreadyXfered(space, file, "bob", "d9", IFile.FILE_STATUS_SENT));
		assertEquals(1, sql.getXferLogService().getXfersLogsCount("ann", IFile.FILE_STATUS_SENT));
		// A file's logs are counted by user, name, size as text and type.
		assertEquals(1, sql.getXferLogService().getFileXfersLogsCountByKey("ann", "b.jpg", "10", "jpg", IFile.FILE_STATUS_RECEIVED));
		sql.getXferLogService().deleteXferLogs(space);
		// Deleting a space's logs clears the already-sent record.
		assertFalse(sql.getXferLogService().isAlreadyXfered(space, file, "bob", "d2", IFile.FILE_STATUS_SENT));
	}

	@Test
	void messagesAndTheirPendingSends() throws Exception {
		// Each space has a message table of its own, created before the first message is added.
		sql.getMessageService().createMessageTable(space);
		sql.getMembersService().addMember(space, "ann", "d1");
		sql.getMembersService().addMember(space, "bob", "d2");
		Map<String, String> m = sql.getMessageService().addMessage(space, 7, "hello", "ann", "d1", (byte) 0, (byte) 0, now);
		assertEquals("hello", m.get(IMessage.DESCRIPTION));
		// From sender device d1, the one unsent row goes to bob/d2.
		List<Map<String, String>> unsent = sql.getMessageService().getUnsentMessages(space, "d1", 10);
		assertEquals(1, unsent.size());
		assertEquals("d2", unsent.get(0).get(IUser.TODEVICEID));
		assertFalse(sql.getMessageService().isMessageSent(space, 7));
		// A pending send reads status "0" before it is sent.
		assertEquals("0", sql.getMessageService().getPendingSendMessage(space, 7, "bob", "d2").get(IFile.STATUS));
		sql.getMessageService().setMessageSent(space, 7, "bob", "d2");
		// This overload takes device before user, the reverse of setMessageSent.
		assertTrue(sql.getMessageService().isMessageSent(space, 7, "d2", "bob"));
		assertTrue(sql.getMessageService().isMessageSent(space, 7));
		assertEquals(1, sql.getMessageService().getUnreadMessagesCount(space));
		// The spaces service counts the same message as a comment.
		assertEquals(1, sql.getSpacesService().getCommentsCount(space));
		sql.getMessageService().setMessageRead(space, 7, (byte) 1);
		assertEquals(0, sql.getMessageService().getUnreadMessagesCount(space));
		assertEquals(1, sql.getMessageService().getMessages(space, "ASC", false, 10).getTotal());
		assertEquals(0, sql.getMessageService().getMessages(space, "ASC", true, 10).getTotal());
		sql.getMessageService().deleteMessage(space, 7);
		assertTrue(sql.getMessageService().getMessage(space, 7).isEmpty());
	}

	@Test
	void errorsByKey() throws Exception {
		sql.getErrorsService().add(space, "READ", "f1", null, "Holiday", "/a", "a.jpg", "locked", now);
		sql.getErrorsService().add(space, "WRITE", "f2", null, "Holiday", "/b", "b.jpg", "full", now);
		assertEquals(1, sql.getErrorsService().get(space, "READ").getTotal());
		// Deleting by key removes only the READ error.
		sql.getErrorsService().deleteByKey(space, "READ");
		IPagedResult pr = sql.getErrorsService().getAll(space, true);
		// What is left is the WRITE error with its text "full".
		assertEquals("full", pr.next().get(0).get("ERROR"));
		assertEquals(0, sql.getErrorsService().getAll(space, false).getTotal());
	}

	@Test
	void compressionSavings() {
		// Worked figures, taking the first number as the size after compression and the second as
		// before. f1 shrank from 3 MiB to 1 MiB, saving 2 MiB; f2 shrank from 1 MiB to 0, saving 1
		// MiB. The total before is 4 MiB = 4194304, and the 3 MiB saved is 75% of it. Ann's 2 MiB
		// out of 3 MiB is 66.67%.
		sql.getCompressionSavingsService().add(space, "f1", 1048576, 3145728, 3, "ann", "d1", "a", "jpg", null);
		sql.getCompressionSavingsService().add(space, "f2", 0, 1048576, 0, "bob", "d2", "b", "jpg", null);
		LocalDate today = LocalDate.now();
		int y = today.getYear(), mo = today.getMonthValue();
		assertEquals(4194304.0, sql.getCompressionSavingsService().getTotalSize(y, mo, space, null));
		assertEquals(75.0, sql.getCompressionSavingsService().getCompressionPercentage(y, mo, space, null));
		assertEquals(66.67, sql.getCompressionSavingsService().getCompressionPercentage(y, mo, space, "ann"));
		assertEquals(2097152, sql.getCompressionSavingsService().getDataSaved(y, mo, space, "ann"));
		// The month number wraps from 12 to 1 while the year stays the same. Any month other than
		// the current one has no rows, so the total is 0.
		assertEquals(0, sql.getCompressionSavingsService().getTotalSize(y, mo == 12 ? 1 : mo + 1, space, null));
		assertEquals(2, sql.getCompressionSavingsService().getByMonth(y, mo, null, null).getTotal());
		// where a comma separates decimals, the figures come back all the same
		Locale locale = Locale.getDefault();
		// In the German locale a comma separates decimals. The percentages and amounts must still
		// come back as the same numbers.
		Locale.setDefault(Locale.GERMANY);
		try {
			assertEquals(66.67, sql.getCompressionSavingsService().getCompressionPercentage(y, mo, space, "ann"));
			sql.getCompressionSavingsService().setCostPerMB(2.25);
			// The 3 MiB saved at 2.25 per MB gives 6.75.
			assertEquals(6.75, sql.getCompressionSavingsService().getAmountSaved(y, mo, space, null));
		} finally {
			Locale.setDefault(locale);
			// Restores the locale and removes the cost setting, so later tests see neither.
			EldanexProperties.getProperties().remove("COMPRESSION_COSTPERMB");
		}
	}

	@Test
	void preferences() throws Exception {
		// A missing key returns the default given.
		assertEquals("no", sql.getPreferencesService().getPref("x", "no"));
		sql.getPreferencesService().setPref("x", "1");
		// Setting the same key again replaces its value.
		sql.getPreferencesService().setPref("x", "2");
		assertEquals("2", sql.getPreferencesService().getPref("x", "no"));
		// the files service's one-time migration flag is there too
		assertEquals(2, sql.getPreferencesService().getPreferences().getTotal());
		// After deleteAll the key is gone and the default comes back.
		sql.getPreferencesService().deleteAll();
		assertEquals("no", sql.getPreferencesService().getPref("x", "no"));
		// each preference keeps a key of its own
		sql.getPreferencesService().setPref(IPreferences.STARTREPORTWORK, "false");
		sql.getPreferencesService().setPref(IPreferences.UPNFCONFIG, "on");
		// Setting two other keys leaves these two unset, so their defaults come back.
		assertEquals("true", sql.getPreferencesService().getPref(IPreferences.STARTSYNCWORK, "true"));
		assertEquals("false", sql.getPreferencesService().getPref(IPreferences.STARTSERVERBG, "false"));
	}

	@Test
	void recordCountsTablePrintAndSize() throws Exception {
		addFile(IFile.FILE_STATUS_PENDING_SEND, "ann", "d1");
		sql.getMessageService().addMessage(space, 1, "hi", "ann", "d1", (byte) 0, (byte) 0, now);
		sql.getFilesService().addFolder(space, "f1", "Pics", now, now, now, (byte) 0);
		// Counts the file, the message and the folder in the space. An unknown space counts 0.
		assertEquals(3, sql.getRecordsCount(space));
		assertEquals(0, sql.getRecordsCount(UUID.randomUUID().toString()));
		PrintStream out = System.out;
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		// Standard output is captured and restored in finally, even if printing throws.
		System.setOut(new PrintStream(printed, true, StandardCharsets.UTF_8));
		try {
			sql.printTable("spaces", 10);
		} finally {
			System.setOut(out);
		}
		// The output begins with the table name in upper case and then lists its rows.
		assertTrue(printed.toString(StandardCharsets.UTF_8).startsWith("SPACES"));
		assertTrue(printed.toString(StandardCharsets.UTF_8).contains("Holiday"));
		assertTrue(sql.getSize() > 0);
		// The profiler text lists a row count for each table.
		assertTrue(sql.getDatabaseProfilerData().contains("SPACES: 1"));
		sql.close();
		// The service must be closed before the check; the database file is named eldanex.mv.db.
		assertTrue(new File(dir, "eldanex.mv.db").isFile());
	}
}
