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

import org.junit.jupiter.api.Test;

/** The main view that login() opens behind the licence check, and the tray's notices. */
class MainViewTest {
	@Test
	void reportsPendingFilesAndTrayNotices() throws Exception {
		app();
		// the folders that the test's second look at the database expects, whatever ran before
		EldanexProperties.setProperty(IPreferences.SYSTEMPATH, new File(dir, "sys").getPath());
		EldanexProperties.setProperty(IPreferences.DOWNLOADPATH, new File(dir, "data").getPath());
		fx(() -> {
			app.login();
			return null;
		});
		final List<String> log = new CopyOnWriteArrayList<>();
		final Handler handler = new Handler() {
			public void publish(LogRecord r) {
				log.add(r.getMessage());
			}
			public void flush() {
			}
			public void close() {
			}
		};
		Logger.getLogger("eldanex").addHandler(handler);
		try {
			final MainHeaderController header = (MainHeaderController) app.main.getTop().getUserData();
			assertFalse(header.accountMenuButton.isVisible() || header.licenseMenuButton.isVisible() || header.diagnosticsMenuButton.isVisible() || header.issueMenuButton.isVisible());
			assertTrue(header.helpMenuButton.isVisible());
			final SplitPane body = (SplitPane) app.main.getCenter();
			final ReportsController reports = ((ReportsViewController) body.getItems().get(0).getUserData()).reportsController;
			final Node files = body.getItems().get(1);

			// a received file, as the core records it, shows in the reports and their CSV
			final String space = UUID.randomUUID().toString();
			final Map<String, String> in = new HashMap<>(Map.of(ISpace.SPACEID, space, IFile.FILEID, UUID.randomUUID().toString(), IFile.FILENAME, "got.txt",
					IUser.FROMUSERID, "ann@x", IUser.FROMDEVICEID, "d1", IUser.FROMIP, "10.0.0.5", IUser.TOUSERID, "me@x", IUser.TODEVICEID, "dev0"));
			in.put(IFile.URI, new File(dir, "data/got.txt").getPath());
			TransfersService.getInstance().receive(in, new ByteArrayInputStream("hi".getBytes()));
			fx(() -> {
				reports.refresh();
				return null;
			});
			final TableView<?> table = (TableView<?>) body.getItems().get(0).lookup("#table");
			assertEquals(1, table.getItems().size());
			final File csv = app.service.getReportService().saveReportAsCSV(dir, (byte) field(reports, "transferStatus"), "", (String) field(reports, "userid"),
					(Date) field(reports, "after_date"), (Date) field(reports, "before_date"));
			assertTrue(Files.readString(csv.toPath()).contains("got.txt"));
			if (!SystemTray.isSupported())
				assertTrue(log.stream().anyMatch(m -> m.contains("File received") && m.contains("got.txt received from ann@x")), log.toString());

			// a file pending send shows in the pending files after a refresh
			final SQLService db = new SQLService(new H2Provider());
			db.init(null, new File(dir, "sys/db").getAbsolutePath());
			db.getFilesService().addFile(space, UUID.randomUUID().toString(), "out.txt", 3, "h1", 1, 200, "me@x", "dev0", IFile.FILE_STATUS_PENDING_SEND);
			db.close();
			fx(() -> {
				button(files, "Refresh").fire();
				return null;
			});
			final TableView<?> pending = (TableView<?>) files.lookup("#filesTableView");
			assertEquals(1, pending.getItems().size());
			assertEquals("out.txt", pending.getItems().get(0).toString().replaceAll(".*[/\\\\]", ""));
			fx(() -> {
				pending.getSelectionModel().select(0);
				button(files, "Remove").fire();
				return null;
			});
			assertTrue(pending.getItems().isEmpty());

			// a NOTIFY event becomes a tray notice with the HTML stripped
			final Map<String, String> notice = Map.of(ISpace.SUBJECT, "Note", ISpace.DESCRIPTION, "<b>Hello</b> there");
			EventService.publish(IEvent.EVENT.NOTIFY, notice);
			if (SystemTray.isSupported())
				assertTrue(SystemTray.getSystemTray().getTrayIcons().length > 0);
			else
				await(() -> log.contains("systray notifications not supported.message:Note, Hello there"));
		} finally {
			Logger.getLogger("eldanex").removeHandler(handler);
			fx(() -> {
				app.logout(false);
				return null;
			});
		}
		assertTrue(app.main.getCenter().getUserData() instanceof LoginController);
		assertNull(app.main.getTop());
	}

	private static Object field(Object o, String name) throws Exception {
		final Field f = o.getClass().getDeclaredField(name);
		f.setAccessible(true);
		return f.get(o);
	}
}
