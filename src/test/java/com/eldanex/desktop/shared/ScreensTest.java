package com.eldanex.desktop.shared;

import static com.eldanex.desktop.shared.DesktopFx.*;
import static org.junit.jupiter.api.Assertions.*;

import com.eldanex.base.service.EldanexProperties;
import com.eldanex.base.service.INetwork;
import com.eldanex.base.service.IPreferences;
import com.eldanex.base.service.IUser;
import com.eldanex.base.service.NetworkService;
import com.eldanex.desktop.shared.ui.IViews;
import com.eldanex.desktop.shared.ui.setup.LoginController;
import com.eldanex.desktop.shared.ui.setup.SetupSummaryController;
import com.eldanex.desktop.shared.ui.signup.InfoViewController;
import com.eldanex.stub.cloud.CloudStandIn;

import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.Map;

import javafx.scene.Node;
import javafx.scene.control.Button;
import javafx.scene.control.Hyperlink;
import javafx.scene.control.TextField;
import javafx.stage.Popup;
import javafx.stage.Window;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** The setup and signup screens, each through its FXML and controller. */
class ScreensTest {
	/**
	 * Reuses the client if another test class in the same JVM already started it.
	 */
	@BeforeAll
	static void start() throws Exception {
		app();
	}

	@Test
	void loginChecksFieldsThenTheCloudAndItsLicence() throws Exception {
		// Creates the account the way signup does: a verification code first, then the account
		// itself.
		account("lic@example.com", "pw1");
		Node v = view(IViews.VIEW_LOGIN);
		Button next = (Button) v.lookup("#loginNextButton");
		set(v, "loginIdTextField", "");
		// An empty id is refused before the password is looked at.
		assertEquals("Login Id is required.", click(next));
		set(v, "loginIdTextField", "lic@example.com");
		set(v, "passwordTextField", " ");
		// A password of a single space is refused like an empty one.
		assertEquals("Password is required.", click(next));
		set(v, "passwordTextField", "wrong");
		// Only the start of the message is compared, since the rest of the text follows it.
		assertTrue(click(next).startsWith("Invalid Login Id or Password"));
		set(v, "passwordTextField", "pw1");
		// The right password gets past the cloud login, but the licence check refuses. The view
		// stays on the login screen.
		assertTrue(click(next).startsWith("No more device licenses"));
		assertTrue(app.main.getCenter().getUserData() instanceof LoginController);

		// behind the check: the summary's finish is refused too, and the device stays not set up
		EldanexProperties.setProperty(IUser.DEVICENAME, "box");
		// The device name is set beforehand, so the summary shows it in its field.
		Node summary = view(IViews.VIEW_SETUP_SUMMARY);
		assertEquals("box", fx(() -> ((TextField) summary.lookup("#deviceNameTextField")).getText()));
		assertTrue(click((Button) summary.lookup("#finishButton")).startsWith("No more device licenses"));
		assertTrue(app.main.getCenter().getUserData() instanceof SetupSummaryController);
		// The device is still not marked as set up; ISINITED reads back as the false default.
		assertFalse(EldanexProperties.getBooleanProperty("ISINITED", false));
	}

	@Test
	void optionsAreCheckedAndSaved() throws Exception {
		Node v = view(IViews.VIEW_OPTIONS);
		// Found by its text, because the button is not looked up by id here.
		Button next = button(v, "Next");
		set(v, "dataFolderTextField", "");
		// An empty data folder is the first check to fail.
		assertEquals("Select a valid data folder.", click(next));
		set(v, "dataFolderTextField", dir + "/data2");
		set(v, "portTextField", "49152");
		// Port 49152 is refused, while 1300 below is accepted.
		assertEquals("Select a valid port.", click(next));
		set(v, "portTextField", "1300");
		set(v, "deviceNameTextField", "<?>");
		// "<?>" is refused as a device name, while "My box" below passes.
		assertEquals("Device name is invalid.", click(next));
		set(v, "deviceNameTextField", "My box");
		// With every field valid, no dialog is expected, so the button is fired directly rather
		// than through click().
		fx(() -> {
			next.fire();
			return null;
		});
		assertTrue(app.main.getCenter().getUserData() instanceof SetupSummaryController);
		assertEquals("1300", EldanexProperties.getProperty(INetwork.HTTPPORT));
		// The folder is stored exactly as it was typed, including the "/data2" suffix.
		assertEquals(dir + "/data2", EldanexProperties.getProperty(IPreferences.DOWNLOADPATH));
		assertEquals("My box", EldanexProperties.getProperty(IUser.DEVICENAME));
	}

	@Test
	void signupVerifiesTheMailThenCreatesTheAccount() throws Exception {
		Node login = view(IViews.VIEW_LOGIN);
		fx(() -> {
			((Hyperlink) login.lookup(".hyperlink")).fire();
			return null;
		});
		Node v = app.main.getCenter();
		Button next = (Button) v.lookup("#signupNextButton");
		set(v, "emailTextField", "joe@mailinator.com");
		// The domain check fails before any code is requested.
		assertEquals("Email domain is not allowed. Please choose another.", click(next));
		set(v, "emailTextField", "joe@example.com");
		// The input dialog asking for the mailed code gets "bad", which produces the wrong-code
		// message.
		answer = () -> "bad";
		assertEquals("Incorrect validtion code entered", click(next));
		answer = ScreensTest::mailedCode;
		fx(() -> {
			next.fire();
			return null;
		});
		Node info = app.main.getCenter();
		assertTrue(info.getUserData() instanceof InfoViewController);

		Button create = button(info, "Next");
		// With every field empty, the first name is the first thing checked.
		assertEquals("Valid first name is required", click(create));
		set(info, "firstNameTextField", "Joe");
		set(info, "lastNameTextField", "Doe");
		set(info, "passwordTextField", "pw2");
		set(info, "passwordConfirmTextField", "pw3");
		// Different password and confirmation are refused before the account is created.
		assertEquals("Passwords don't match", click(create));
		set(info, "passwordConfirmTextField", "pw2");
		fx(() -> {
			create.fire();
			return null;
		});
		// Success returns to the login screen and shows a popup.
		assertTrue(app.main.getCenter().getUserData() instanceof LoginController);
		assertTrue(fx(() -> Window.getWindows().stream().anyMatch(w -> w instanceof Popup && w.isShowing())));
		assertTrue(NetworkService.authenticateUser("joe@example.com", "pw2", null).isSuccess());
	}

	@Test
	void previousOnTheDetailsGoesBackToTheMailKeepingWhatWasTyped() throws Exception {
		Node info = fx(() -> {
			// Opens the details screen directly, passing the user id as the mail screen would.
			app.setView(IViews.VIEW_SIGNUP_INFO, Map.of(IUser.USERID, "ann@example.com"));
			return app.main.getCenter();
		});
		set(info, "firstNameTextField", "Ann");
		fx(() -> {
			button(info, "Previous").fire();
			return null;
		});
		Node mail = app.main.getCenter();
		// Going back fills the mail field from the id passed to the details screen.
		assertEquals("ann@example.com", fx(() -> ((TextField) mail.lookup("#emailTextField")).getText()));
		answer = ScreensTest::mailedCode;
		fx(() -> {
			button(mail, "Next").fire();
			return null;
		});
		// After the code is checked again, the details screen still holds the first name typed
		// before.
		assertEquals("Ann", fx(() -> ((TextField) app.main.getCenter().lookup("#firstNameTextField")).getText()));
	}

	@Test
	void popupWhileTheWindowIsHiddenDoesNotThrow() throws Exception {
		// The stage is shown again in finally, so later tests still have a visible window. The
		// test passes if showPopup throws nothing while the window is hidden.
		fx(() -> {
			app.getStage().hide();
			try {
				app.showPopup("Account created. Login to continue.");
			} finally {
				app.getStage().show();
			}
			return null;
		});
	}

	/** The last code the stand-in mailed. */
	private static String mailedCode() {
		try {
			List<String> log = Files.readAllLines(new File(dir, "cloud/" + CloudStandIn.LOG_FILE).toPath());
			// The greedy ".*: " removes everything up to the last ": " on the last line, leaving
			// only the code.
			return log.get(log.size() - 1).replaceAll(".*: ", "");
		} catch (Exception e) {
			// Any failure yields an empty code, which the code dialog then reports as incorrect.
			return "";
		}
	}
}
