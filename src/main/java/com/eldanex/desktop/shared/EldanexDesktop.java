/*
 * Drives the desktop client's lifecycle on top of EldanexApplication. onBeforeReady turns the
 * first start argument into stored properties and platform folders, and onReady shows the login
 * view. login starts the embedded HTTP server, takes its core service, and schedules showMainView,
 * which puts a header above a vertical split of reports and files pending send. The fields
 * httpServer, service and trayHelper are set in login and cleared by logout, which either ends the
 * process or returns to the login view. The tray helper's callback is subscribed to each
 * TRAY_EVENTS event in login and unsubscribed from each in logout.
 */
package com.eldanex.desktop.shared;

import com.eldanex.base.service.AuthenticationInfo;
import com.eldanex.base.service.EldanexProperties;
import com.eldanex.base.service.EventService;
import com.eldanex.base.service.IEldanex;
import com.eldanex.base.service.IEvent;
import com.eldanex.base.service.IFile;
import com.eldanex.base.service.ILicense;
import com.eldanex.base.service.IPlatformService;
import com.eldanex.base.service.IPreferences;
import com.eldanex.base.service.IUser;
import com.eldanex.base.service.LogService;
import com.eldanex.base.util.Collections;
import com.eldanex.core.service.IService;
import com.eldanex.desktop.shared.ui.IViews;
import com.eldanex.desktop.shared.ui.files.PagedFilesController;
import com.eldanex.desktop.shared.ui.header.HeaderWrapperController;
import com.eldanex.desktop.shared.ui.header.MainHeaderController;
import com.eldanex.desktop.shared.ui.report.ReportsController;
import com.eldanex.desktop.shared.ui.report.ReportsFilter;
import com.eldanex.desktop.shared.ui.report.ReportsViewController;

import java.awt.SystemTray;
import java.awt.TrayIcon;
import java.io.File;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.logging.Level;

import javafx.application.Platform;
import javafx.geometry.Orientation;
import javafx.scene.control.SplitPane;

import resources.RB;

/**
 * The desktop client. Start: {@code EldanexDesktop "KEY=VALUE,..."}; the settings are merged into
 * eldanex.properties under INSTALLDIR (the working folder when not given).
 */
public class EldanexDesktop extends EldanexApplication {
	/** The reports with their header, for ReportsViewController. */
	public static final String VIEW_REPORTS = "/com/eldanex/desktop/shared/ui/report/reportsview.fxml";
	/** The core events the tray helper's callback handles. */
	static final IEvent.EVENT[] TRAY_EVENTS = { IEvent.EVENT.FILERECEIVED, IEvent.EVENT.FILESENT, IEvent.EVENT.QUOTAFINISHED,
			IEvent.EVENT.MESSAGE, IEvent.EVENT.PENDINGCONNECTION, IEvent.EVENT.WEBDROPDISABLED, IEvent.EVENT.PROBLEM,
			IEvent.EVENT.ACCOUNTDEACTIVATED, IEvent.EVENT.FORCELOGOUT, IEvent.EVENT.NOTIFY };

	/**
	 * Shared by login, showMainView and logout. These fields are null before login and after a
	 * logout without quit.
	 */
	HttpServer httpServer;
	IService service;
	SystemTrayHelper trayHelper;

	public EldanexDesktop() throws Exception {
		super();
	}

	public static void main(String[] args) {
		launch(args);
	}

	/**
	 * The start from the class path: Java's launcher refuses a main class that extends Application
	 * unless JavaFX is on the module path, so this one does not.
	 */
	public static class Main {
		public static void main(String[] args) {
			EldanexDesktop.main(args);
		}
	}

	@Override
	protected void onBeforeReady() {
		Map<String, String> props;
		try {
			// args[0] holds comma-separated KEY=VALUE pairs, e.g. "INSTALLDIR=/opt/x,USERID=a"
			// gives two entries. Any exception, including a missing argument, falls back to an
			// empty map.
			props = Collections.paramsToMap(args[0], ",", "=");
		} catch (Exception e) {
			props = new HashMap<String, String>();
		}
		// new File("") resolves to the working folder, so its absolute path becomes the default
		// install folder.
		if (!props.containsKey(IPreferences.INSTALLDIR))
			props.put(IPreferences.INSTALLDIR, new File("").getAbsolutePath());
		// The start arguments are merged before the defaults below, so any value given at start
		// survives and setDefault only fills keys that are still empty.
		EldanexProperties.loadFromArgs(props);
		setDefault(IPreferences.INSTALLTYPE, IEldanex.INSTALL_TYPE.PORTABLE.name());
		setDefault(IPreferences.CLIENTTYPE, IEldanex.CLIENT_TYPE.CLIENT_MANAGED.name());
		setDefault(ILicense.PROPS.PRODUCT.name(), ILicense.PRODUCT.ELDANEX_PRIVATECLOUD.name());
		// Any os.name that does not start with Windows gets the Linux platform service.
		final IPlatformService platform = System.getProperty("os.name").startsWith("Windows") ? new WindowsPlatformService() : new LinuxPlatformService();
		// The system and download folders are overwritten on every start, not just defaulted, and
		// all properties are saved before the resource bundle is loaded.
		EldanexProperties.setProperty(IPreferences.SYSTEMPATH, platform.getSystemDir().getAbsolutePath());
		EldanexProperties.setProperty(IPreferences.DOWNLOADPATH, platform.getDataDir().getAbsolutePath());
		EldanexProperties.save();
		RB.load(Locale.getDefault());
	}

	/**
	 * A missing key and an empty value are treated alike, because the fallback passed to
	 * getProperty is the empty string.
	 */
	private static void setDefault(String key, String value) {
		if (EldanexProperties.getProperty(key, "").isEmpty())
			EldanexProperties.setProperty(key, value);
	}

	@Override
	protected void onReady() {
		setTitle("Eldanex");
		applyPrefDimensions();
		setView(IViews.VIEW_LOGIN);
	}

	@Override
	protected String getIconResource() {
		return "/resources/icons/logo48.png";
	}

	/**
	 * Starts the embedded core and the tray, then shows the main view. Called on the FX thread once
	 * the login and its licence check passed; the main view comes after the view being set, as an
	 * auto login runs while setView is still creating the login view.
	 */
	@Override
	public void login() {
		try {
			// "AI" is the cache key of the authentication info. When it is absent, USERID keeps
			// whatever the properties already hold.
			final AuthenticationInfo ai = (AuthenticationInfo) getCacheObject("AI");
			if (ai != null)
				EldanexProperties.setProperty(IUser.USERID, ai.getEmailId());
			httpServer = new HttpServer();
			// The server gets a map of every property, which includes the USERID set just above.
			httpServer.start(EldanexProperties.propertiesToMap());
			service = httpServer.getCoreService();
			trayHelper = new SystemTrayHelper(stage, service);
			// logout unsubscribes this same callback object, so the helper must not be replaced
			// while subscribed.
			for (IEvent.EVENT event : TRAY_EVENTS)
				EventService.subscribe(event, trayHelper.callback);
			Platform.runLater(this::showMainView);
		} catch (Exception e) {
			// A failure here leaves any fields already set in place, so a later logout still acts
			// on a server that may have started.
			LogService.log("failed to log in because " + e, Level.SEVERE);
			showError("Failed to start because " + e.getMessage());
		}
	}

	private void showMainView() {
		// Four header parts are hidden; the menu text shows the stored user id, or "Welcome" when
		// none is stored.
		final ViewHolder header = createView(MainHeaderController.VIEW_SHARED_MAINHEADER, null);
		final MainHeaderController mhc = (MainHeaderController) header.controller;
		mhc.setAccountHeaderVisibility(false);
		mhc.setLicenseHeaderVisibility(false);
		mhc.setDiagnosticsHeaderVisibility(false);
		mhc.setIssueHeaderVisibility(false);
		mhc.setHeaderMenuText(EldanexProperties.getProperty(IUser.USERID, "Welcome"));

		final ViewHolder reports = createView(VIEW_REPORTS, null);
		// The ReportsController inside the view wrapper must get the service before its first
		// refresh, which uses an empty filter.
		final ReportsController rc = ((ReportsViewController) reports.controller).reportsController;
		rc.setService(service);
		rc.refresh(new ReportsFilter());

		final ViewHolder files = createView(PagedFilesController.VIEW_SHARED_PAGED_FILES, null);
		final PagedFilesController pfc = (PagedFilesController) files.controller;
		pfc.setService(service);
		// Every event from the files view removes the file it names from the pending list,
		// whatever the event is. The file is cast to its map form, and failures are logged rather
		// than shown.
		pfc.setCallback((event, file) -> {
			try {
				service.getFilesService().removePending((Map<String, String>) file);
			} catch (Exception e) {
				LogService.log("cannot remove pending file:" + file + ", err:" + e.getMessage(), Level.SEVERE);
			}
		});
		final Map<String, String> params = new HashMap<String, String>();
		// The first load lists up to 20 files whose status is pending send.
		params.put(IFile.STATUS, Byte.toString(IFile.FILE_STATUS_PENDING_SEND));
		params.put(IFile.COUNT, "20");
		pfc.refresh(params);
		final ViewHolder filesHeader = createView(HeaderWrapperController.VIEW_SHARED_HEADER, null);
		final HeaderWrapperController hwc = (HeaderWrapperController) filesHeader.controller;
		hwc.setTitle("Pending files");
		hwc.setContent(files.node);

		// Reports go on top and the wrapped pending files below, with the shared header above both
		// in the main pane.
		final SplitPane body = new SplitPane(reports.node, filesHeader.node);
		body.setOrientation(Orientation.VERTICAL);
		main.setTop(header.node);
		main.setCenter(body);
	}

	/**
	 * Saves the window's place and stops the core; with quit the tray closes and the process ends
	 * (HttpServer.stop ends it), else the login view returns.
	 */
	@Override
	public void logout(final boolean quit) {
		try {
			// Saving the window's place is best effort; the empty catch lets logout go on whatever
			// happens.
			savePrefDimensions();
		} catch (Exception e) {
		}
		// trayHelper is still null when login never ran or failed before the helper was built.
		if (trayHelper != null) {
			for (IEvent.EVENT event : TRAY_EVENTS)
				EventService.unSubscribe(event, trayHelper.callback);
		}
		// The quit path never calls service.logout and returns before the fields are cleared.
		// Without a tray helper JavaFX is exited directly, and without a server System.exit(0)
		// ends the process.
		if (quit) {
			if (trayHelper != null)
				trayHelper.close();
			else
				Platform.exit();
			if (httpServer != null)
				httpServer.stop();
			else
				System.exit(0);
			return;
		}
		try {
			if (service != null)
				service.logout();
			// Removes each icon that getTrayIcons reports, so no stale icon stays behind after
			// returning to the login view.
			if (SystemTray.isSupported()) {
				for (TrayIcon icon : SystemTray.getSystemTray().getTrayIcons())
					SystemTray.getSystemTray().remove(icon);
			}
		} catch (Exception e) {
			// An exception from service.logout also skips the icon removal, but never the reset
			// below.
			LogService.log("failed to stop the core because " + e, Level.SEVERE);
		}
		// The fields are cleared even after a failure, so the next login builds the server,
		// service and tray from scratch.
		service = null;
		httpServer = null;
		trayHelper = null;
		final Runnable toLogin = () -> {
			main.setTop(null);
			setView(IViews.VIEW_LOGIN);
		};
		// Changing the view must happen on the FX thread, so the change is posted there when
		// logout runs on another thread.
		if (Platform.isFxApplicationThread())
			toLogin.run();
		else
			Platform.runLater(toLogin);
	}
}
