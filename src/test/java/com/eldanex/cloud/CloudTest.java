/*
 * Runs the cloud client code (NetworkService, LicenseService, AuthenticationInfo and an
 * auto-updater) against a CloudStandIn server, reached through the global DOMAIN property. start()
 * writes a random 70000-byte package that the server offers as version 99.1, and it builds a core
 * whose message store is a proxy that records each addMessage call in added. The properties are
 * process-wide, so any test that swaps DOMAIN restores it in finally, and stop() removes both
 * properties after all tests.
 */
package com.eldanex.cloud;

import static org.junit.jupiter.api.Assertions.*;

import com.eldanex.autoupdater.AbstractAutoUpdaterService;
import com.eldanex.autoupdater.IAutoUpdaterService;
import com.eldanex.base.service.AuthenticationInfo;
import com.eldanex.base.service.EldanexProperties;
import com.eldanex.base.service.IEldanex;
import com.eldanex.base.service.ILicense;
import com.eldanex.base.service.INetwork;
import com.eldanex.base.service.IPreferences;
import com.eldanex.base.service.IUser;
import com.eldanex.base.service.LicenseService;
import com.eldanex.base.service.NetworkService;
import com.eldanex.base.xml.XMLObject;
import com.eldanex.core.persistence.IMessagesPersistenceService;
import com.eldanex.core.service.IService;
import com.eldanex.core.service.MessagesService;
import com.eldanex.stub.cloud.CloudStandIn;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.lang.reflect.Proxy;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The cloud client code against the stand-in, started here on a free loopback port. */
class CloudTest {
	@TempDir
	static File dir;
	static CloudStandIn cloud;
	static byte[] pkg = new byte[70000];
	static List<Object[]> added = new ArrayList<Object[]>();
	static IAutoUpdaterService updater;

	@BeforeAll
	static void start() throws Exception {
		// The fixed seed 7 gives the same package bytes on every run; the updater's download is
		// compared byte for byte with them.
		new java.util.Random(7).nextBytes(pkg);
		File p = new File(dir, "eldanex-99.1.zip");
		Files.write(p.toPath(), pkg);
		// Port 0 lets the system pick a free port, which getPort reads back.
		cloud = new CloudStandIn(0, new File(dir, "cloud"), "99.1", p);
		cloud.start();
		EldanexProperties.setProperty(INetwork.DOMAIN, "http://" + InetAddress.getLoopbackAddress().getHostAddress() + ":" + cloud.getPort());
		EldanexProperties.setProperty(IPreferences.SYSTEMPATH, new File(dir, "system").getAbsolutePath());
		// the core's message service over a store that records the messages added
		IMessagesPersistenceService store = (IMessagesPersistenceService) Proxy.newProxyInstance(CloudTest.class.getClassLoader(),
				new Class<?>[] { IMessagesPersistenceService.class }, (o, m, args) -> {
					// Records the arguments of each addMessage, so autoUpdater can check the
					// message that the updater writes.
					if (m.getName().equals("addMessage")) added.add(args);
					// Every other call answers by its return type (false, 0 or null), because a
					// proxy returning null for a primitive return type would throw.
					return m.getReturnType() == boolean.class ? false : m.getReturnType() == int.class ? 0 : null;
				});
		MessagesService messages = new MessagesService(store);
		IService core = (IService) Proxy.newProxyInstance(CloudTest.class.getClassLoader(), new Class<?>[] { IService.class },
				(o, m, args) -> m.getName().equals("getMessageService") ? messages : null);
		// AutoUpdaterService keeps the first core of this JVM, so the test takes its base directly
		updater = new AbstractAutoUpdaterService(core) {
		};
	}

	@AfterAll
	static void stop() {
		cloud.stop();
		EldanexProperties.getProperties().remove(INetwork.DOMAIN);
		EldanexProperties.getProperties().remove(IPreferences.SYSTEMPATH);
	}

	@Test
	void signupLoginAndDeviceRefused() throws Exception {
		String email = "Jane.Doe@company.example.com";
		NetworkService.createVerificationCode(email);
		NetworkService.createAccount(email, "pw1", "Jane", "Doe", "", IEldanex.INSTALL_TYPE.CLIENT,
				IEldanex.CLIENT_TYPE.CLIENT_MANAGED, ILicense.PRODUCT.ELDANEX_PRIVATECLOUD);
		// A new verification code is requested before the second signup with the same address,
		// which must still be refused.
		NetworkService.createVerificationCode(email);
		assertThrows(Exception.class, () -> NetworkService.createAccount(email, "pw2", "J", "D", "",
				IEldanex.INSTALL_TYPE.CLIENT, IEldanex.CLIENT_TYPE.CLIENT_MANAGED, ILicense.PRODUCT.ELDANEX_PRIVATECLOUD));

		AuthenticationInfo bad = NetworkService.authenticateUser(email, "pw2", ILicense.PRODUCT.ELDANEX_PRIVATECLOUD);
		assertFalse(bad.isSuccess());
		// A wrong password fails and leaves the account id at -1.
		assertEquals(-1L, bad.getAccountId());

		AuthenticationInfo ai = NetworkService.authenticateUser(email, "pw1", ILicense.PRODUCT.ELDANEX_PRIVATECLOUD);
		assertTrue(ai.isSuccess());
		assertTrue(ai.getAccountId() > 0);
		// A fresh account holds no licences, so it cannot add a device, has no licence package and
		// has no Users app licence.
		assertTrue(ai.getLicenses().isEmpty());
		assertFalse(ai.canAddDevice());
		assertNull(ai.getLicensePackage());
		LicenseService ls = new LicenseService();
		assertFalse(ls.hasAppLicense(ai.getAccountId(), ILicense.APPS_LICENSE.Users.name()));
		assertFalse(ls.hasLicense(ai.getAccountId(), ILicense.APPS_LICENSE.Users.name()));
		// The same address written in lower case also signs in.
		assertTrue(NetworkService.authenticateToEldanex("jane.doe@company.example.com", "pw1", "b6").isSuccess());

		String answer = NetworkService.addDeviceOnServer(ai.getAccountId(), ai.getEmailId(), "laptop");
		// A refused device answer is not a link, and its /details node carries text.
		assertFalse(answer.startsWith("http"));
		assertFalse(new XMLObject(answer).getNodeText("/details").isEmpty());
	}

	@Test
	void licenceFeatures() throws Exception {
		LicenseService ls = new LicenseService();
		List<Map> licenses = new ArrayList<Map>();
		Map<String, String> l = new HashMap<String, String>();
		l.put(ILicense.PROPS.FEATURE.name(), "PrivateCloud_Clients");
		l.put(ILicense.PROPS.ALLOWED.name(), "five");
		licenses.add(l);
		// "five" does not parse and gives 0, while "5" gives 5; a feature that is not listed and a
		// null list both give 0.
		assertEquals(0, ls.getFeatureAllowedInteger(licenses, "PrivateCloud_Clients"));
		l.put(ILicense.PROPS.ALLOWED.name(), "5");
		assertEquals(5, ls.getFeatureAllowedInteger(licenses, "PrivateCloud_Clients"));
		assertEquals(0, ls.getFeatureAllowedInteger(licenses, "PrivateCloud_Clients_Used"));
		assertEquals(0, ls.getFeatureAllowedInteger(null, "PrivateCloud_Clients"));
	}

	@Test
	void autoUpdater() throws Exception {
		assertEquals("99.1", updater.getLatestVersion());
		// The offered 99.1 counts as newer than the running release.
		assertTrue(updater.canUpdate());
		updater.update();
		// update() stores the package under updates in the SYSTEMPATH folder set in start().
		assertArrayEquals(pkg, Files.readAllBytes(new File(dir, "system/updates/eldanex-99.1.zip").toPath()));

		Map<String, String> device = new HashMap<String, String>();
		device.put(IUser.USERID, "jane@company.example.com");
		device.put(IUser.DEVICEID, "dev-1");
		// One message is added per device: argument 0 is "3182.1", argument 2 is the version, and
		// arguments 3 and 4 are the device's USERID and DEVICEID.
		updater.addDevicesToUpdateJob(List.of(device));
		assertEquals(1, added.size());
		assertEquals("3182.1", added.get(0)[0]);
		assertEquals("99.1", added.get(0)[2]);
		assertEquals("jane@company.example.com", added.get(0)[3]);
		assertEquals("dev-1", added.get(0)[4]);
	}

	@Test
	void updateOnlyToANumericallyNewerVersion() throws Exception {
		String domain = EldanexProperties.getProperty(INetwork.DOMAIN);
		// 6.0.10 is newer than the release 6.0.9.91.052824.1100 by number, older as text
		CloudStandIn other = new CloudStandIn(0, new File(dir, "other"), "6.0.10", new File(dir, "eldanex-99.1.zip"));
		other.start();
		try {
			EldanexProperties.setProperty(INetwork.DOMAIN, "http://" + InetAddress.getLoopbackAddress().getHostAddress() + ":" + other.getPort());
			assertTrue(updater.canUpdate());
		} finally {
			other.stop();
			// Restoring DOMAIN in finally keeps later tests on the shared server even when the
			// assertion fails.
			EldanexProperties.setProperty(INetwork.DOMAIN, domain);
		}
	}

	@Test
	void licencesReadFromTheLastSuccessfulAuthenticationOfTheAccount() throws Exception {
		// a cloud of this test alone: account 7 holds an APPS licence, account 8 none; a wrong password fails
		HttpServer licensing = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		licensing.createContext("/cloud/auth", x -> {
			String form = new String(x.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
			byte[] answer = (form.contains("password=wrong") ? "<response><status>failure</status></response>"
					: form.contains("userid=root") ? "<response><status>success</status><ACCOUNTID>7</ACCOUNTID><licenses><license CATEGORY=\"APPS\"><NAME>Users</NAME></license></licenses></response>"
					: "<response><status>success</status><ACCOUNTID>8</ACCOUNTID><licenses/></response>").getBytes(StandardCharsets.UTF_8);
			x.sendResponseHeaders(200, answer.length);
			x.getResponseBody().write(answer);
			x.close();
		});
		licensing.start();
		String domain = EldanexProperties.getProperty(INetwork.DOMAIN);
		try {
			EldanexProperties.setProperty(INetwork.DOMAIN, "http://" + InetAddress.getLoopbackAddress().getHostAddress() + ":" + licensing.getAddress().getPort());
			NetworkService.authenticateToEldanex("root@company.example.com", "pw", "b6");
			// The failed sign-in and the other account's sign-in come after root's, and account 7
			// must still hold its Users licence afterwards.
			NetworkService.authenticateToEldanex("root@company.example.com", "wrong", "b6");
			NetworkService.authenticateToEldanex("other@company.example.com", "pw", "b6");
			assertTrue(new LicenseService().hasAppLicense(7, ILicense.APPS_LICENSE.Users.name()));
		} finally {
			// stop(0) shuts the server down at once, without waiting for open exchanges.
			licensing.stop(0);
			EldanexProperties.setProperty(INetwork.DOMAIN, domain);
		}
	}
}
