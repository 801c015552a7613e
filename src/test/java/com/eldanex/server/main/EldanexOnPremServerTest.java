/*
 * Starts the on-premise server through its main entry point against a local CloudStandIn, then
 * drives it over HTTP and through the Vaadin UI, one ordered step per test. setUp builds the state
 * that every test relies on: the cloud's address in EldanexProperties, an account created and
 * signed in there, a free loopback port, a war that holds only the project's web.xml, and the
 * comma-separated argument string given to main. All HTTP calls share one cookie-keeping client,
 * so the session opened by the LAN login in order 3 carries into the later calls. Later tests
 * assume the server started in order 2 and the space created in order 4. tearDown stops both
 * servers and clears the singletons and properties.
 */
package com.eldanex.server.main;

import static com.eldanex.vaadin.VaadinMocks.find;
import static org.junit.jupiter.api.Assertions.*;

import com.eldanex.autoupdater.AutoUpdaterService;
import com.eldanex.base.service.EldanexProperties;
import com.eldanex.base.service.IEldanex;
import com.eldanex.base.service.IFile;
import com.eldanex.base.service.ILicense;
import com.eldanex.base.service.INetwork;
import com.eldanex.base.service.IPreferences;
import com.eldanex.base.service.IUser;
import com.eldanex.base.service.LogService;
import com.eldanex.base.service.NetworkService;
import com.eldanex.core.service.IService;
import com.eldanex.server.ui.HomeScreenView;
import com.eldanex.stub.cloud.CloudStandIn;
import com.eldanex.vaadin.GridView;
import com.eldanex.vaadin.ResponsiveApp;
import com.eldanex.vaadin.TextInputDialog;
import com.eldanex.web.shared.service.EldanexServerService;
import com.vaadin.server.DefaultDeploymentConfiguration;
import com.vaadin.server.VaadinService;
import com.vaadin.server.VaadinServlet;
import com.vaadin.server.VaadinServletService;
import com.vaadin.ui.Button;
import com.vaadin.ui.MenuBar;
import com.vaadin.ui.TextField;
import com.vaadin.ui.UI;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.net.CookieManager;
import java.net.ServerSocket;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Properties;
import java.util.UUID;
import java.util.logging.Level;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;
import org.junit.jupiter.api.io.TempDir;

/**
 * The on-premise server started as its main does, with the cloud stand-in on a free loopback port
 * and a war built from src/main/webapp; the tests run in order on one server.
 */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class EldanexOnPremServerTest {
	/**
	 * JUnit creates this directory once for the class, so every test and every start of the server
	 * see the same install, system and data folders.
	 */
	@TempDir
	static File dir;
	static CloudStandIn cloud;
	/**
	 * args is built once in setUp and passed unchanged to each call of main; base is the server's
	 * own URL on the port reserved there.
	 */
	static String args, base;
	static final String USER = "admin@company.example.com", PASSWORD = "secret1";
	/**
	 * The cookie manager keeps the session cookie set by /b4/la, which is why /b4/x calls answer
	 * 401 before that login and succeed after it.
	 */
	static final HttpClient http = HttpClient.newBuilder().cookieHandler(new CookieManager()).build();
	/**
	 * These bytes are the update package the cloud offers; order 5 compares the downloaded file
	 * with them byte for byte.
	 */
	static final byte[] pkg = "an update package".getBytes();
	/**
	 * Random ids give each run its own space folder and file id under the shared data directory.
	 */
	static final String SPACE = UUID.randomUUID().toString(), FILE = UUID.randomUUID().toString();
	/** Vaadin keeps its current service by a weak reference: this one stays. */
	static VaadinServletService vaadin;

	@BeforeAll
	static void setUp() throws Exception {
		// the server's stop exits the JVM unless in test mode
		System.setProperty("eldanex.testMode", "true");
		// The package is named for release 99.1, the same release the cloud is told to offer, and
		// order 5 looks for it under this same name in system/updates.
		File p = new File(dir, "eldanex-99.1.zip");
		Files.write(p.toPath(), pkg);
		// Port 0 lets the cloud pick a free port, which getPort then reports for the DOMAIN
		// setting and the server's arguments.
		cloud = new CloudStandIn(0, new File(dir, "cloud"), "99.1", p);
		cloud.start();
		// The network calls that follow go to the domain set here, so it has to be set before the
		// account is created.
		EldanexProperties.setProperty(INetwork.DOMAIN, "http://127.0.0.1:" + cloud.getPort());
		NetworkService.createVerificationCode(USER);
		NetworkService.createAccount(USER, PASSWORD, "Ad", "Min", "", IEldanex.INSTALL_TYPE.SERVER, null, ILicense.PRODUCT.ELDANEX_PRIVATECLOUD);
		// The account id from this login is handed to the server as ACCOUNTID.
		long accountId = NetworkService.authenticateToEldanex(USER, PASSWORD, "test").getAccountId();

		// The ServerSocket only reserves a free port to put in args; it is closed at the end of
		// the try, before main binds that port.
		try (ServerSocket s = new ServerSocket(0); ZipOutputStream war = new ZipOutputStream(new FileOutputStream(new File(dir, "eldanex.server.war")))) {
			base = "http://127.0.0.1:" + s.getLocalPort();
			// The WEB-INF directory entry is written before the web.xml inside it, as a war lists
			// its folders.
			war.putNextEntry(new ZipEntry("WEB-INF/"));
			war.putNextEntry(new ZipEntry("WEB-INF/web.xml"));
			war.write(Files.readAllBytes(Path.of("src/main/webapp/WEB-INF/web.xml")));
			// Every setting is one KEY=VALUE pair in a single comma-separated string, and DOMAIN
			// points at the same cloud port as EldanexProperties.
			args = "HTTPPORT=" + s.getLocalPort() + ",INSTALLDIR=" + dir + ",SYSTEMPATH=" + dir + "/system,DOWNLOADPATH=" + dir + "/data,PCFILE=" + dir
					+ "/pc.file,INSTALLTYPE=SERVER,USERID=" + USER + ",PASSWORD=" + PASSWORD + ",ACCOUNTID=" + accountId
					+ ",JCR_WORKSPACE=default,JCR_ADMINID=admin,JCR_ADMINPASSWORD=admin,DOMAIN=http://127.0.0.1:" + cloud.getPort();
		}
		Properties config = new Properties();
		config.setProperty("productionMode", "true");
		// A servlet service in production mode; it is set as the current VaadinService before each
		// OnPremServerApp is built.
		vaadin = new VaadinServletService(new VaadinServlet(), new DefaultDeploymentConfiguration(VaadinServlet.class, config));
	}

	@AfterAll
	static void tearDown() throws Exception {
		// getInstance is null when the reset in the first test was not followed by another start,
		// and then there is nothing to stop.
		if (EldanexOnPremServer.getInstance() != null) EldanexOnPremServer.stop(new String[0]);
		cloud.stop();
		// the singletons and settings of this server go with it
		resetInstance(EldanexOnPremServer.class);
		resetInstance(AutoUpdaterService.class);
		EldanexProperties.getProperties().clear();
	}

	/**
	 * Clears the private static field named instance by reflection, so the next getInstance starts
	 * from nothing; a class without such a field makes this throw NoSuchFieldException.
	 */
	static void resetInstance(Class<?> type) throws Exception {
		Field f = type.getDeclaredField("instance");
		f.setAccessible(true);
		f.set(null, null);
	}

	/**
	 * With a null form this sends a GET; otherwise it POSTs the string as a url-encoded form. Both
	 * go through the shared client, so they carry the session cookie.
	 */
	static HttpResponse<String> call(String path, String form) throws Exception {
		HttpRequest.Builder b = HttpRequest.newBuilder(URI.create(base + path));
		if (form != null) b.header("Content-Type", "application/x-www-form-urlencoded").POST(HttpRequest.BodyPublishers.ofString(form));
		return http.send(b.build(), HttpResponse.BodyHandlers.ofString());
	}

	@Test
	@Order(1)
	void firstStartWritesSettingsAndBackupThenNotReady() throws Exception {
		// An existing settings file with another port, which the start must back up before writing
		// its own settings.
		Files.writeString(new File(dir, "eldanex.properties").toPath(), "HTTPPORT=9999\n");
		// No pc.file exists yet, and after this start ISINITED is not true, the ping still answers
		// and no core service exists.
		EldanexOnPremServer.main(new String[] { args });
		Properties saved = new Properties();
		saved.load(Files.newInputStream(new File(dir, "eldanex.properties").toPath()));
		assertEquals(USER, saved.getProperty(IUser.USERID));
		assertEquals("true", saved.getProperty("STARTJETTY"));
		assertNotEquals("true", saved.getProperty(IPreferences.ISINITED));
		assertTrue(call("/b6/rdx?ping=true", null).body().contains("Eldanex " + IEldanex.release));
		assertNull(EldanexServerService.getInstance().getCoreService());
		EldanexOnPremServer.stop(new String[0]);
		// The same instance stays reachable after stop, so its Jetty server can be checked.
		assertTrue(EldanexOnPremServer.getInstance().getServer().isStopped());

		// With the instance cleared, authenticate finds no server and reports that it is not
		// ready.
		resetInstance(EldanexOnPremServer.class);
		VaadinService.setCurrent(vaadin);
		OnPremServerApp app = new OnPremServerApp();
		UI.setCurrent(app);
		assertEquals("Eldanex server is not ready. Try again in few seconds.", assertThrows(Exception.class, () -> app.authenticate(USER, PASSWORD)).getMessage());
		// the backup holds the file as it was before this start
		File[] backups = dir.listFiles((d, n) -> n.startsWith("eldanex.properties.") && n.endsWith(".bak"));
		// listFiles returns names in no set order, so this relies on this first start having
		// written exactly one backup.
		assertEquals("HTTPPORT=9999\n", Files.readString(backups[0].toPath()));
	}

	@Test
	@Order(2)
	void initedStartServesWebAppAndPing() throws Exception {
		// createNewFile returns true only if pc.file did not exist; with it present, this start
		// reports ready and inited.
		assertTrue(new File(dir, "pc.file").createNewFile());
		EldanexOnPremServer.main(new String[] { args });
		assertTrue(EldanexOnPremServer.getInstance().isReady());
		assertTrue(EldanexOnPremServer.isInited());
		assertTrue(call("/b6/rdx?ping=true", null).body().contains("Eldanex"));
		HttpResponse<String> page = call("/b6/", null);
		assertEquals(200, page.statusCode());
		// The page names the widgetset and the theme; the body is the failure message so a wrong
		// page can be seen.
		assertTrue(page.body().contains("AppWidgetset") && page.body().contains("eldanex-r"), page.body());
		// the theme comes compiled: compiling it on the fly would close the server's log file
		assertEquals(200, call("/b6/VAADIN/themes/eldanex-r/styles.css", null).statusCode());
		// Written after the theme request, so finding it in system/eldanex.log shows the log file
		// is still being written.
		LogService.log("theme served", Level.WARNING);
		assertTrue(Files.readString(new File(dir, "system/eldanex.log").toPath()).contains("theme served"));
		assertNotNull(EldanexServerService.getInstance().getCoreService());
		// the settings are logged without their passwords
		assertFalse((Files.readString(new File(dir, "logs/eldanex.log").toPath()) + Files.readString(new File(dir, "system/eldanex.log").toPath())).contains(PASSWORD));
	}

	@Test
	@Order(3)
	void lanAuthenticationWrongThenRight() throws Exception {
		// Before any LAN login, a message read is refused with 401.
		assertEquals(401, call("/b4/x/gm?SPACEID=s1", null).statusCode());
		// A wrong password answers with a failure status and opens no session, so the read that
		// follows is still refused.
		String wrong = call("/b4/la", "USERID=" + USER + "&PASSWORD=nope&DEVICEID=d1").body();
		assertTrue(wrong.contains("<status>failure</status>"), wrong);
		assertEquals(401, call("/b4/x/gm?SPACEID=s1", null).statusCode());

		// On success the reply carries the root account id, and DEVICENAME is stored as a property
		// of device d1 for USER.
		String right = call("/b4/la", "USERID=" + USER + "&PASSWORD=" + PASSWORD + "&DEVICEID=d1&DEVICENAME=laptop").body();
		assertTrue(right.contains("<status>success</status>") && right.contains("<ACCOUNTID>" + EldanexServerService.getInstance().getRootAccountId() + "</ACCOUNTID>"), right);
		assertEquals("laptop", EldanexServerService.getInstance().getCoreService().getContactsService().getDeviceProperty(USER, "d1", IUser.DEVICENAME));
	}

	@Test
	@Order(4)
	void spaceAndMessagesPutAndRead() throws Exception {
		assertTrue(call("/b4/sdx", "SPACEID=" + SPACE + "&SUBJECT=Reports").body().contains("<SUBJECT>Reports</SUBJECT>"));
		assertTrue(call("/b4/rdx?SPACEID=" + SPACE, null).body().contains("<SUBJECT>Reports</SUBJECT>"));
		// In a url-encoded form "+" decodes to a space, so the message is read back as "hello
		// there".
		assertTrue(call("/b4/x/pm", "SPACEID=" + SPACE + "&MESSAGEID=5&DESCRIPTION=hello+there").body().contains("<status>success</status>"));
		String read = call("/b4/x/gm?SPACEID=" + SPACE, null).body();
		assertTrue(read.contains("<message>") && read.contains("hello there"), read);
	}

	@Test
	@Order(5)
	void updateProtocolMessageDownloadsTheUpdate() throws Exception {
		// a message of the auto-updater's protocol runs the update that is due
		assertTrue(call("/b4/x/pm", "SPACEID=3182.1&DESCRIPTION=99.1").body().contains("<status>success</status>"));
		// The update is written to system/updates under the package's own file name.
		assertArrayEquals(pkg, Files.readAllBytes(new File(dir, "system/updates/eldanex-99.1.zip").toPath()));
	}

	@Test
	@Order(6)
	void fileSentFetchedDownloadedAndLogged() throws Exception {
		// sent with the form content type, as HttpURLConnection does by default: the body is still the file
		HttpRequest up = HttpRequest.newBuilder(URI.create(base + "/b4/sfx?SPACEID=" + SPACE + "&FILEID=" + FILE + "&FILENAME=notes.txt"))
				.header("Content-Type", "application/x-www-form-urlencoded").POST(HttpRequest.BodyPublishers.ofString("file body")).build();
		// SIZE is the byte count of "file body": 4 + 1 + 4 = 9.
		assertTrue(http.send(up, HttpResponse.BodyHandlers.ofString()).body().contains("<SIZE>9</SIZE>"));
		// The file lands in DOWNLOADPATH (dir/data), in a folder named for the space, under
		// FILENAME.
		assertEquals("file body", Files.readString(new File(dir, "data/" + SPACE + "/notes.txt").toPath()));
		assertEquals("file body", call("/b4/rfx?SPACEID=" + SPACE + "&FILEID=" + FILE, null).body());
		// gf gives the same body as rfx and also names the file in Content-Disposition for the
		// download.
		HttpResponse<String> gf = call("/b4/gf?SPACEID=" + SPACE + "&FILEID=" + FILE, null);
		assertEquals("file body", gf.body());
		assertTrue(gf.headers().firstValue("Content-Disposition").get().contains("notes.txt"));
		// An unknown file id in a known space answers 404.
		assertEquals(404, call("/b4/gf?SPACEID=" + SPACE + "&FILEID=" + UUID.randomUUID(), null).statusCode());

		IService core = EldanexServerService.getInstance().getCoreService();
		// "%" matches any user and any device, so the one upload gives one RECEIVED record; the
		// two fetches above give one SENT record for USER on d1.
		assertEquals(1, core.getFilesService().getXferLogs(SPACE, "%", "%", null, null, IFile.FILE_STATUS_RECEIVED, IUser.CREATED, true, 10).getTotal());
		assertEquals(1, core.getFilesService().getXferLogs(SPACE, USER, "d1", null, null, IFile.FILE_STATUS_SENT, IUser.CREATED, true, 10).getTotal());
	}

	@Test
	@Order(7)
	void webLoginBranchesAndHomeView() throws Exception {
		VaadinService.setCurrent(vaadin);
		OnPremServerApp app = new OnPremServerApp();
		UI.setCurrent(app);
		// A wrong password gives "Invalid credentials". The padded, mixed-case id with the right
		// password gets past that check and fails at the licence check, and the messages are
		// compared exactly as the app writes them.
		assertEquals("Invalid credentials", assertThrows(Exception.class, () -> app.authenticate(USER, "wrong")).getMessage());
		assertEquals("Invalid licnese", assertThrows(Exception.class, () -> app.authenticate(" Admin@Company.example.com ", PASSWORD)).getMessage());
		// Neither failed login leaves an account in the session, so its id is -1.
		assertEquals(-1L, EldanexServerService.getInstance().getSessionAccountId(app));

		IService core = EldanexServerService.getInstance().getCoreService();
		core.getPreferencesService().setPref("SERVER_USERID", "client@company.example.com");
		core.getPreferencesService().setPref("SERVER_PASSWORD", "pw");
		// As a CLIENT install, authenticate checks the SERVER_USERID and SERVER_PASSWORD
		// preferences: the server account's own password is refused, and the client id with its
		// first letter in upper case is accepted.
		EldanexProperties.setProperty(IPreferences.INSTALLTYPE, "CLIENT");
		try {
			assertThrows(Exception.class, () -> app.authenticate("client@company.example.com", PASSWORD));
			app.authenticate("Client@company.example.com", "pw");
		} finally {
			// Restored in finally so that a failure above does not leave the later tests on a
			// CLIENT install.
			EldanexProperties.setProperty(IPreferences.INSTALLTYPE, "SERVER");
		}
		long accountId = EldanexServerService.getInstance().getRootAccountId();
		assertEquals(accountId, EldanexServerService.getInstance().getSessionAccountId(app));
		ResponsiveApp home = (ResponsiveApp) app.getAppContainer();
		// The home view holds one grid with one row, and the first entry under the first menu item
		// is Logout.
		assertEquals(1, find(home, GridView.class).get(0).getItems().size());
		assertEquals("Logout", find(home, MenuBar.class).get(0).getItems().get(0).getChildren().get(0).getText());
	}

	@Test
	@Order(8)
	void mfaCodeAskedBeforeTheHomeView() throws Exception {
		VaadinService.setCurrent(vaadin);
		OnPremServerApp app = new OnPremServerApp();
		UI.setCurrent(app);
		long accountId = EldanexServerService.getInstance().getRootAccountId();
		// behind the licence check: the verification code asked for before the home view
		HomeScreenView view = new HomeScreenView(accountId, app, EldanexServerService.getInstance().getCoreService());
		// The login session is saved first, so the view has an account and password behind the
		// verification dialog.
		EldanexServerService.getInstance().saveLoginSession(app, USER, PASSWORD, accountId);
		view.showMFAVerification();
		TextInputDialog dialog = (TextInputDialog) app.getWindows().iterator().next();
		TextField code = find(dialog, TextField.class).get(0);
		code.setValue("000000x");
		find(dialog, Button.class).get(0).click();
		// A wrong code keeps the dialog open and builds no grid.
		assertTrue(find(view.getResponsiveApp(), GridView.class).isEmpty());
		List<String> log = Files.readAllLines(new File(dir, "cloud/" + CloudStandIn.LOG_FILE).toPath());
		// The cloud logs each code it sends as the last line of its log; replaceAll strips
		// everything up to the last ": ", which leaves the code.
		code.setValue(log.get(log.size() - 1).replaceAll(".*: ", ""));
		find(dialog, Button.class).get(0).click();
		// The right code closes the dialog and then builds the home view's grid.
		assertFalse(app.getWindows().contains(dialog));
		assertEquals(1, find(view.getResponsiveApp(), GridView.class).size());
	}

	@Test
	@Order(9)
	void logoutActionStopsJetty() throws Exception {
		// The logout action stops the server in the background, so the loop below polls up to 100
		// times at 100 ms each, which is ten seconds, before checking.
		assertTrue(call("/b4/x/a", "action=logout").body().contains("<status>success</status>"));
		for (int i = 0; i < 100 && !EldanexOnPremServer.getInstance().getServer().isStopped(); i++) Thread.sleep(100);
		assertTrue(EldanexOnPremServer.getInstance().getServer().isStopped());
		// The core service is gone once the server has stopped.
		assertNull(EldanexServerService.getInstance().getCoreService());
	}
}
