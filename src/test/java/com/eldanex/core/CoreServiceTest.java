/*
 * Starts the desktop HttpServer with system, download, USERID and DEVICEID properties and reads
 * the resulting core through IService. With the PER_CLASS lifecycle, start() seeds shared state
 * once for all tests: a space whose subject holds & and angle brackets, four addDevice calls for
 * three devices, then one file received from ann and the same file sent on to bob, while a
 * listener collects the FILERECEIVED and FILESENT payloads. Only stopClosesTheStoreAndTheTransfers
 * carries an Order, set to Integer.MAX_VALUE so that it runs after the others, because it stops
 * the server they all read.
 */
package com.eldanex.core;

import static org.junit.jupiter.api.Assertions.*;

import com.eldanex.base.service.EventService;
import com.eldanex.base.service.FileService;
import com.eldanex.base.service.ICallback;
import com.eldanex.base.service.IEvent;
import com.eldanex.base.service.IFile;
import com.eldanex.base.service.IPreferences;
import com.eldanex.base.service.ISpace;
import com.eldanex.base.service.IUser;
import com.eldanex.base.service.TransfersService;
import com.eldanex.base.util.IPagedResult;
import com.eldanex.base.util.NoNextPageException;
import com.eldanex.base.util.Xfer;
import com.eldanex.core.service.IService;
import com.eldanex.desktop.shared.HttpServer;
import com.eldanex.persistence.sql.service.SQLService;
import com.eldanex.providers.h2.H2Provider;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestInstance;
import org.junit.jupiter.api.TestMethodOrder;
import org.junit.jupiter.api.io.TempDir;

/** The core that HttpServer starts, read back through IService. */
@TestInstance(TestInstance.Lifecycle.PER_CLASS)
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class CoreServiceTest {
	@TempDir
	static File tmp;
	/**
	 * These instance fields are shared by every test, because the whole class runs on one
	 * instance.
	 */
	HttpServer server = new HttpServer();
	IService core;
	String space = UUID.randomUUID().toString();
	String received = UUID.randomUUID().toString();
	File dataDir;
	List<Object> events = new ArrayList<>();
	ICallback<IEvent.EVENT, Object> listener = (e, arg) -> events.add(arg);

	@BeforeAll
	void start() throws Exception {
		dataDir = new File(tmp, "data");
		// USERID and DEVICEID name this server's own device, me@x with dev0, which
		// getDevices(false) later leaves out.
		Map<String, String> props = Map.of(IPreferences.SYSTEMPATH, new File(tmp, "sys").getPath(), IPreferences.DOWNLOADPATH, dataDir.getPath(),
				IUser.USERID, "me@x", IUser.DEVICEID, "dev0");
		server.start(props);
		core = server.getCoreService();
		EventService.subscribe(IEvent.EVENT.FILERECEIVED, listener);
		EventService.subscribe(IEvent.EVENT.FILESENT, listener);
		// The subject holds & and angle brackets so that the reports show whether they escape it.
		core.getSpacesService().addSpace(space, "Trip & <Fun>", "", "me@x", null, (byte) 0, 1L);
		core.getContactsService().addDevice(device("me@x", "dev0", IUser.FNAME, "Me"));
		core.getContactsService().addDevice(device("ann@x", "d1", IUser.FNAME, "Ann", IUser.LNAME, "Lee", IUser.DEVICENAME, "Laptop", IUser.SYS_UNAME, "ann"));
		// A second addDevice for ann@x and d1 merges into the first: DEVICENAME becomes Laptop2,
		// while FNAME, LNAME and SYS_UNAME stay.
		core.getContactsService().addDevice(device("ann@x", "d1", IUser.DEVICENAME, "Laptop2"));
		// bob is given no names, so the name lookups for bob fall back to the user id.
		core.getContactsService().addDevice(device("bob@x", "d2"));

		// a received transfer, then the same file sent on to bob
		Map<String, String> in = device("x", "x", ISpace.SPACEID, space, IFile.FILEID, received, IFile.FILENAME, "b, c.txt",
				IUser.FROMUSERID, "ann@x", IUser.FROMDEVICEID, "d1", IUser.FROMIP, "10.0.0.5", IUser.TOUSERID, "me@x", IUser.TODEVICEID, "dev0",
				IFile.URI, new File(dataDir, "in/b.txt").getAbsolutePath());
		// receive writes "hello" to in/b.txt under the data folder and logs the transfer under
		// FILENAME "b, c.txt", whose comma the CSV tests expect to see quoted.
		TransfersService.getInstance().receive(in, new ByteArrayInputStream("hello".getBytes(StandardCharsets.UTF_8)));
		Map<String, String> out = device("x", "x", ISpace.SPACEID, space, IFile.FILEID, received, IUser.FROMUSERID, "me@x", IUser.FROMDEVICEID, "dev0",
				IUser.TOUSERID, "bob@x", IUser.TODEVICEID, "d2", IUser.TOIP, "10.0.0.6");
		ByteArrayOutputStream sent = new ByteArrayOutputStream();
		// out gives no URI, yet the sent bytes equal the received ones, because send finds the
		// file by SPACEID and FILEID.
		TransfersService.getInstance().send(out, sent);
		assertEquals("hello", sent.toString(StandardCharsets.UTF_8));
	}

	@AfterAll
	void unsubscribe() {
		EventService.unSubscribe(IEvent.EVENT.FILERECEIVED, listener);
		EventService.unSubscribe(IEvent.EVENT.FILESENT, listener);
	}

	static Map<String, String> device(String userId, String deviceId, String... props) {
		Map<String, String> m = new HashMap<>(Map.of(IUser.USERID, userId, IUser.DEVICEID, deviceId));
		// props alternate key and value, so an odd count would run past the array on the last key.
		for (int i = 0; i < props.length; i += 2) m.put(props[i], props[i + 1]);
		return m;
	}

	static List<Map<String, String>> page(IPagedResult pr) throws NoNextPageException {
		// Each call fetches the next page; once the last page has been read, the next call throws
		// NoNextPageException.
		return pr.next();
	}

	@Test
	void devicesMergeTheirPropertiesAndNameFallsBackToTheId() throws Exception {
		// the local device left out on request
		assertEquals(3, core.getContactsService().getDevices(true).size());
		assertEquals(2, core.getContactsService().getDevices(false).size());
		assertEquals("ann", core.getContactsService().getDeviceProperty("ann@x", "d1", IUser.SYS_UNAME));
		// The full name is FNAME LNAME followed by the DEVICENAME in brackets, taken from the
		// merged record.
		assertEquals("Ann Lee (Laptop2)", core.getContactsService().getUserNameDeviceName("ann@x", "d1"));
		assertEquals("Ann", core.getContactsService().getFirstName("ann@x"));
		// Without names, both the full name and the first name fall back to the user id.
		assertEquals("bob@x", core.getContactsService().getFullName("bob@x"));
		assertEquals("bob@x", core.getContactsService().getFirstName("bob@x"));
	}

	@Test
	void pendingFilesOfAllSpacesArePagedInOrderWithAbsoluteURIs() throws Exception {
		// A second SQLService on the same H2 folder adds two pending files in two spaces and is
		// closed before the core queries them.
		SQLService db = new SQLService(new H2Provider());
		db.init(null, new File(tmp, "sys/db").getAbsolutePath());
		String other = UUID.randomUUID().toString(), f1 = UUID.randomUUID().toString(), f2 = UUID.randomUUID().toString();
		db.getFilesService().addFile(space, f1, "one.txt", 3, "h1", 1, 200, "ann@x", "d1", IFile.FILE_STATUS_PENDING_RECEIVE);
		db.getFilesService().addFile(other, f2, "two.txt", 3, "h2", 1, 100, "bob@x", "d2", IFile.FILE_STATUS_PENDING_RECEIVE);
		db.close();
		// With page size 1, each next() gives one file, and f2 comes before f1 even though f1 was
		// added first.
		IPagedResult pr = core.getFilesService().getFilesByStatus(IUser.CREATED, true, IFile.FILE_STATUS_PENDING_RECEIVE, 1);
		assertEquals(2, pr.getTotal());
		assertEquals(f2, page(pr).get(0).get(IFile.FILEID));
		assertEquals(f1, page(pr).get(0).get(IFile.FILEID));
		assertThrows(NoNextPageException.class, pr::next);
		// The stored URI one.txt is relative and comes back resolved against the data folder.
		assertEquals(new File(dataDir, "one.txt").getAbsolutePath(), core.getFilesService().getFile(space, f1).get(IFile.URI));
		assertEquals(0, core.getFilesService().getFilesByStatus(IUser.CREATED, true, IFile.FILE_STATUS_PENDING_SEND, 5).getTotal());
	}

	@Test
	void transfersAreLoggedSetTheFileStatusAndArePublished() throws Exception {
		// "%" matches any space, user and device; the log row carries the subject of its space.
		Map<String, String> log = page(core.getFilesService().getXferLogs("%", "%", "%", null, null, IFile.FILE_STATUS_RECEIVED, IUser.CREATED, false, 20)).get(0);
		assertEquals("Trip & <Fun>", log.get(ISpace.SUBJECT));
		assertEquals("d1", log.get(IUser.FROMDEVICEID));
		assertEquals("10.0.0.5", log.get(IUser.FROMIP));
		assertEquals("10.0.0.6", page(core.getFilesService().getXferLogs("%", "%", "%", null, null, IFile.FILE_STATUS_SENT, IUser.CREATED, false, 20)).get(0).get(IUser.TOIP));
		Map<String, String> file = core.getFilesService().getFile(space, received);
		assertEquals(new File(dataDir, "in/b.txt").getAbsolutePath(), file.get(IFile.URI));
		// The file that was received and then sent on ends with status SENT.
		assertEquals(Byte.toString(IFile.FILE_STATUS_SENT), file.get(IFile.STATUS));
		// Setup published two events: first the receipt, whose Xfer.from is ann@x, then the send,
		// whose contactIP is bob's 10.0.0.6.
		assertEquals(2, events.size());
		assertEquals("ann@x", ((Xfer) events.get(0)).from);
		assertEquals("10.0.0.6", ((Xfer) events.get(1)).contactIP);
	}

	@Test
	void csvReportQuotesFieldsAndNamesTheDevice() throws Exception {
		File csv = core.getReportService().saveReportAsCSV(tmp, IFile.FILE_STATUS_RECEIVED, "", "%", null, null);
		List<String> lines = Files.readAllLines(csv.toPath());
		assertEquals("Subject,Device,File,Date,IP,Speed", lines.get(0));
		// The CSV keeps the subject unescaped, names the device by the merged user and device
		// name, and quotes the file name because of its comma.
		assertTrue(lines.get(1).startsWith("Trip & <Fun>,Ann Lee (Laptop2),\"b, c.txt\","), lines.get(1));
		// The header plus the single received transfer.
		assertEquals(2, lines.size());
	}

	@Test
	void percentMeansAny() throws Exception {
		byte r = IFile.FILE_STATUS_RECEIVED, s = IFile.FILE_STATUS_SENT;
		// The arguments narrow by space, user and device: ann sent the received file, and bob sent
		// nothing.
		assertEquals(1, core.getFilesService().getXferLogs(space, "ann@x", "%", null, null, r, IUser.CREATED, false, 20).getTotal());
		assertEquals(0, core.getFilesService().getXferLogs("%", "bob@x", "%", null, null, r, IUser.CREATED, false, 20).getTotal());
		// the device is the other end's: the receiver of a sent file, the sender of a received one
		assertEquals(1, core.getFilesService().getXferLogs("%", "%", "d2", null, null, s, IUser.CREATED, false, 20).getTotal());
		assertEquals(0, core.getFilesService().getXferLogs("%", "%", "dev0", null, null, s, IUser.CREATED, false, 20).getTotal());
		assertEquals(1, core.getFilesService().getXferLogs("%", "%", "d1", null, null, r, IUser.CREATED, false, 20).getTotal());
		// A from date one minute ahead excludes every log.
		assertEquals(0, core.getFilesService().getXferLogs("%", "%", "%", new Date(System.currentTimeMillis() + 60000), null, r, IUser.CREATED, false, 20).getTotal());
	}

	@Test
	void csvWithChecksumAddsTheHash() throws Exception {
		String hash = FileService.getChecksum(new File(dataDir, "in/b.txt"));
		// bob has no names, so the Device column shows bob@x.
		List<String> lines = Files.readAllLines(core.getReportService().saveReportAsCSVWithChecksum(tmp, IFile.FILE_STATUS_SENT, space, "bob@x", null, null).toPath());
		assertEquals("Subject,Device,File,Date,IP,Speed,Checksum", lines.get(0));
		assertTrue(lines.get(1).startsWith("Trip & <Fun>,bob@x,\"b, c.txt\","), lines.get(1));
		// The Checksum column comes last and equals FileService.getChecksum of the stored file.
		assertTrue(lines.get(1).endsWith("," + hash), lines.get(1));
	}

	@Test
	void htmlIsOneEscapedTable() throws Exception {
		String html = Files.readString(core.getReportService().saveReportAsHTML(tmp, IFile.FILE_STATUS_RECEIVED, "%", "%", null, null).toPath());
		assertTrue(html.contains("<tr><th>Subject</th><th>Device</th><th>File</th><th>Date</th><th>IP</th><th>Speed</th></tr>"), html);
		// HTML escapes & and angle brackets, and the comma in the file name stays unquoted.
		assertTrue(html.contains("<tr><td>Trip &amp; &lt;Fun&gt;</td><td>Ann Lee (Laptop2)</td><td>b, c.txt</td>"), html);
		// The plain report has no Checksum column.
		assertFalse(html.contains("Checksum"));
	}

	@Test
	@Order(Integer.MAX_VALUE)
	void stopClosesTheStoreAndTheTransfers() {
		server.stop();
		// After stop, preferences calls throw, and TransfersService refuses sends with
		// IllegalStateException.
		assertThrows(Exception.class, () -> core.getPreferencesService().getPref("x", null));
		assertThrows(IllegalStateException.class, () -> TransfersService.getInstance().send(Map.of(IFile.URI, "x"), new ByteArrayOutputStream()));
	}

	@Test
	void messagesOfAProtocolReachItsHandler() throws Exception {
		List<Map<String, String>> handled = new ArrayList<>();
		// The handler is bound to the space id "3182.1", so the message to the other space does
		// not reach it.
		core.getMessageService().setProtocolHandler("3182.1", (protocol, message) -> handled.add(message));
		core.getMessageService().addMessage("3182.1", 7, "update", "me@x", "dev0", (byte) 0, (byte) 0, 1L);
		core.getMessageService().addMessage(space, 8, "hi", "me@x", "dev0", (byte) 0, (byte) 0, 2L);
		assertEquals(1, handled.size());
		assertEquals("update", handled.get(0).get("DESCRIPTION"));
		// A handled message is still stored and can be read back by its id.
		assertEquals("update", core.getMessageService().getMessage("3182.1", 7).get("DESCRIPTION"));
		// A null handler unbinds it, so the later message to "3182.1" is no longer handed over.
		core.getMessageService().setProtocolHandler("3182.1", null);
		core.getMessageService().addMessage("3182.1", 9, "again", "me@x", "dev0", (byte) 0, (byte) 0, 3L);
		assertEquals(1, handled.size());
	}
}
