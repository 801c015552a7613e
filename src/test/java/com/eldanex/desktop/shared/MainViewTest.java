/*
 * Checks the main view a logged-in client shows, using the single application that DesktopFx
 * starts. Before each test, login() makes sure the app is running and logged in, and attaches a
 * handler to the "eldanex" logger. Tests then read and drive the view through fx and await, so
 * every JavaFX access runs on the FX thread. The body is a SplitPane whose item 0 holds the
 * reports and item 1 the files pane. All tests share one client, so a test that logs out or adds
 * rows changes what later tests see. The logger's messages stand in for tray notices where the
 * system has no tray.
 */
package com.eldanex.desktop.shared;

import static com.eldanex.desktop.shared.DesktopFx.*;
import static org.junit.jupiter.api.Assertions.*;

import com.eldanex.base.service.EldanexProperties;
import com.eldanex.base.service.EventService;
import com.eldanex.base.service.IEvent;
import com.eldanex.base.service.IFile;
import com.eldanex.base.service.IPreferences;
import com.eldanex.base.service.ISpace;
import com.eldanex.base.service.IUser;
import com.eldanex.base.service.TransfersService;
import com.eldanex.desktop.shared.ui.IViews;
import com.eldanex.desktop.shared.ui.files.PagedFilesController;
import com.eldanex.desktop.shared.ui.header.MainHeaderController;
import com.eldanex.desktop.shared.ui.report.ReportsController;
import com.eldanex.desktop.shared.ui.report.ReportsViewController;
import com.eldanex.desktop.shared.ui.setup.LoginController;
import com.eldanex.persistence.sql.service.SQLService;
import com.eldanex.providers.h2.H2Provider;

import java.awt.SystemTray;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import javafx.scene.Node;
import javafx.scene.control.SplitPane;
import javafx.scene.control.TableView;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** The main view that login() opens behind the licence check, and the tray's notices. */
class MainViewTest {
	/**
	 * Holds the messages logged during one test. JUnit makes a new test instance for each test, so
	 * every test starts with an empty list. It is a copy-on-write list because other threads may
	 * add to it while await reads it on the FX thread.
	 */
	private final List<String> log = new CopyOnWriteArrayList<>();
	/**
	 * Stores only the raw message of each record, with no formatting. Assertions therefore match
	 * the text as it was passed to the logger.
	 */
	private final Handler handler = new Handler() {
		public void publish(LogRecord r) {
			log.add(r.getMessage());
		}
		// Nothing is buffered or held open, so flush and close have nothing to do.
		public void flush() {
		}
		public void close() {
		}
	};

	/** Logs in as LoginController does once the licence check passed, unless a test before logged in already. */
	@BeforeEach
	void login() throws Exception {
		app();
		// the folders where the pending files test opens the client's database, whatever ran before
		EldanexProperties.setProperty(IPreferences.SYSTEMPATH, new File(dir, "sys").getPath());
		// These are the same folders that app() passes in its startup arguments. So the sys/db
		// opened by the pending-file tests is the database the running client uses.
		EldanexProperties.setProperty(IPreferences.DOWNLOADPATH, new File(dir, "data").getPath());
		// Logs in only while the client has no service. A client that an earlier test left logged
		// in is reused, which keeps the main view from being rebuilt for every test.
		if (app.service == null) {
			fx(() -> {
				app.login();
				return null;
			});
			// Polls up to 300 times, 50 ms apart (about 15 s), until the centre is the main view's
			// SplitPane rather than the login screen.
			await(() -> app.main.getCenter() instanceof SplitPane);
		}
		// The handler is attached after login, so messages logged while logging in are not
		// collected.
		Logger.getLogger("eldanex").addHandler(handler);
	}

	/**
	 * Detaches the handler so that it does not go on collecting into a finished test's list.
	 */
	@AfterEach
	void removeHandler() {
		Logger.getLogger("eldanex").removeHandler(handler);
	}

	/**
	 * Runs once after every test in the class, on the FX thread, and leaves the shared client
	 * logged out for other test classes.
	 */
	@AfterAll
	static void logout() throws Exception {
		fx(() -> {
			app.logout(false);
			return null;
		});
	}

	/**
	 * Valid only while the main view is shown. On the login screen the cast throws
	 * ClassCastException.
	 */
	private static SplitPane body() {
		return (SplitPane) app.main.getCenter();
	}

	@Test
	void headerShowsOnlyTheHelpMenu() {
		// The header controller travels as the user data of the top node. Only the help menu is
		// visible, because the licence check behind login() hides the account, licence,
		// diagnostics and issue menus.
		final MainHeaderController header = (MainHeaderController) app.main.getTop().getUserData();
		assertFalse(header.accountMenuButton.isVisible() || header.licenseMenuButton.isVisible() || header.diagnosticsMenuButton.isVisible() || header.issueMenuButton.isVisible());
		assertTrue(header.helpMenuButton.isVisible());
	}

	@Test
	void receivedFileShowsInTheReportsAndTheirCsv() throws Exception {
		// The reports controller is taken from the user data of the first split item.
		final ReportsController reports = ((ReportsViewController) body().getItems().get(0).getUserData()).reportsController;
		// a received file, as the core records it
		final Map<String, String> in = new HashMap<>(Map.of(ISpace.SPACEID, UUID.randomUUID().toString(), IFile.FILEID, UUID.randomUUID().toString(), IFile.FILENAME, "got.txt",
				IUser.FROMUSERID, "ann@x", IUser.FROMDEVICEID, "d1", IUser.FROMIP, "10.0.0.5", IUser.TOUSERID, "me@x", IUser.TODEVICEID, "dev0"));
		// The file's URI points into the download folder that login() set.
		in.put(IFile.URI, new File(dir, "data/got.txt").getPath());
		// Feeds the two bytes of "hi" through the same receive path the core uses for an incoming
		// file.
		TransfersService.getInstance().receive(in, new ByteArrayInputStream("hi".getBytes()));
		fx(() -> {
			// The table is only filled again on refresh, so the new transfer log shows up only
			// after this call.
			reports.refresh();
			return null;
		});
		// Expects exactly one row, so this is the only file received in this client so far.
		assertEquals(1, ((TableView<?>) body().getItems().get(0).lookup("#table")).getItems().size());
		// Builds the CSV with the controller's own private filter fields, read by reflection. This
		// way the file covers the same rows the table shows; the (byte) cast unboxes the Byte that
		// field() returns.
		final File csv = app.service.getReportService().saveReportAsCSV(dir, (byte) field(reports, "transferStatus"), "", (String) field(reports, "userid"),
				(Date) field(reports, "after_date"), (Date) field(reports, "before_date"));
		assertTrue(Files.readString(csv.toPath()).contains("got.txt"));
		// With a tray the notice goes to the tray and cannot be read back. Only without one is the
		// "File received" message checked in the log.
		if (!SystemTray.isSupported())
			assertTrue(log.stream().anyMatch(m -> m.contains("File received") && m.contains("got.txt received from ann@x")), log.toString());
	}

	@Test
	void pendingFileShowsAfterARefreshAndIsRemoved() throws Exception {
		// The files pane is the second split item.
		final Node files = body().getItems().get(1);
		// Opens the client's database file directly to insert a pending-send row. It is closed
		// before the Refresh, so the client then reads the row from the same file.
		final SQLService db = new SQLService(new H2Provider());
		db.init(null, new File(dir, "sys/db").getAbsolutePath());
		db.getFilesService().addFile(UUID.randomUUID().toString(), UUID.randomUUID().toString(), "out.txt", 3, "h1", 1, 200, "me@x", "dev0", IFile.FILE_STATUS_PENDING_SEND);
		db.close();
		fx(() -> {
			button(files, "Refresh").fire();
			return null;
		});
		final TableView<?> pending = (TableView<?>) files.lookup("#filesTableView");
		assertEquals(1, pending.getItems().size());
		// The row's text is a path, and the regex drops everything up to the last slash or
		// backslash. For example, "C:\data\out.txt" and "/data/out.txt" both become "out.txt".
		assertEquals("out.txt", pending.getItems().get(0).toString().replaceAll(".*[/\\\\]", ""));
		fx(() -> {
			// Remove acts on the selected row, so row 0 is selected first.
			pending.getSelectionModel().select(0);
			button(files, "Remove").fire();
			return null;
		});
		// Removing the only pending row leaves the table empty.
		assertTrue(pending.getItems().isEmpty());
	}

	@Test
	void aFailedRefreshShowsNoOlderPage() throws Exception {
		final Node files = body().getItems().get(1);
		final TableView<?> pending = (TableView<?>) files.lookup("#filesTableView");
		// The paging controller is the user data of the table's parent.
		final PagedFilesController pfc = (PagedFilesController) pending.getParent().getUserData();
		final SQLService db = new SQLService(new H2Provider());
		db.init(null, new File(dir, "sys/db").getAbsolutePath());
		// Two pending files go into one fresh space, so with a page size of one there is a second
		// page.
		final String space = UUID.randomUUID().toString(), a = UUID.randomUUID().toString(), b = UUID.randomUUID().toString();
		for (String id : new String[] { a, b })
			db.getFilesService().addFile(space, id, id + ".txt", 3, "h", 1, 200, "me@x", "dev0", IFile.FILE_STATUS_PENDING_SEND);
		db.close();
		// All the steps run in one FX task, so nothing else on the FX thread runs between them.
		// The first refresh shows page one, ">" moves to page two, and the last refresh asks for
		// status "none", which is not a status number. The table must then be empty and not still
		// show page two.
		final boolean empty = fx(() -> {
			pfc.refresh(Map.of(IFile.STATUS, Byte.toString(IFile.FILE_STATUS_PENDING_SEND), IFile.COUNT, "1"));
			button(files, ">").fire();
			pfc.refresh(Map.of(IFile.STATUS, "none", IFile.COUNT, "1"));
			return pending.getItems().isEmpty();
		});
		// Cleanup through the client's own service, followed by a refresh back to pages of 20. It
		// runs before the assertion, so the two rows are removed even when the check fails and
		// cannot change the row count seen by pendingFileShowsAfterARefreshAndIsRemoved.
		for (String id : new String[] { a, b })
			app.service.getFilesService().removePending(Map.of(ISpace.SPACEID, space, IFile.FILEID, id));
		fx(() -> {
			pfc.refresh(Map.of(IFile.STATUS, Byte.toString(IFile.FILE_STATUS_PENDING_SEND), IFile.COUNT, "20"));
			return null;
		});
		assertTrue(empty);
	}

	@Test
	void notifyBecomesATrayNoticeWithoutHtml() throws Exception {
		// The description carries HTML tags, which are expected to be stripped: "<b>Hello</b>
		// there" becomes "Hello there" in the notice.
		EventService.publish(IEvent.EVENT.NOTIFY, Map.of(ISpace.SUBJECT, "Note", ISpace.DESCRIPTION, "<b>Hello</b> there"));
		// With a tray, the test can only see that an icon was added. Without one, it waits for the
		// fallback log line with subject and text joined.
		if (SystemTray.isSupported())
			assertTrue(SystemTray.getSystemTray().getTrayIcons().length > 0);
		else
			await(() -> log.contains("systray notifications not supported.message:Note, Hello there"));
	}

	@Test
	void logoutReturnsToTheLoginView() throws Exception {
		// Calls the same method that @AfterAll uses. The next test's login() logs in again only if
		// the client's service is null by then.
		logout();
		assertTrue(app.main.getCenter().getUserData() instanceof LoginController);
		// The login screen has no header.
		assertNull(app.main.getTop());
	}

	@Test
	void autoLoginKeepsTheMainView() throws Exception {
		logout();
		fx(() -> {
			// on an inited device LoginController logs in while setView is still creating the login view
			final Node login = EldanexApplication.createView(IViews.VIEW_LOGIN, "").node;
			app.login();
			app.main.setCenter(login);
			return null;
		});
		await(() -> app.main.getCenter() instanceof SplitPane);
	}

	/**
	 * getDeclaredField looks only at the object's own class, so the named field must be declared
	 * there and not in a superclass.
	 */
	private static Object field(Object o, String name) throws Exception {
		final Field f = o.getClass().getDeclaredField(name);
		f.setAccessible(true);
		return f.get(o);
	}
}
