/*
 * Tests VaadinApp8 and the forms and upload components around it without a browser, on the
 * hand-made Vaadin objects of VaadinMocks. App gives VaadinApp8 empty hooks, and start sets fixed
 * headers and parameters before running doInit, so the session attributes, parameters and cookies
 * seen afterwards come from VaadinApp8 itself. Forms and the example UI are driven by finding
 * components with VaadinMocks.find, setting values and clicking buttons. IWebApp and
 * IFileUploadHandler are replaced by proxies that answer by method name, and shown notifications
 * are read back as UI extensions.
 */
package com.eldanex.vaadin;

import static org.junit.jupiter.api.Assertions.*;

import com.eldanex.common.util.ItemBean;
import com.eldanex.vaadin.example.ComponentsExample;
import com.vaadin.event.dd.DragAndDropEvent;
import com.vaadin.event.dd.DropHandler;
import com.vaadin.server.AbstractErrorMessage;
import com.vaadin.server.StreamVariable;
import com.vaadin.ui.AbstractComponentContainer;
import com.vaadin.ui.AbstractLayout;
import com.vaadin.ui.Button;
import com.vaadin.ui.DragAndDropWrapper;
import com.vaadin.ui.Html5File;
import com.vaadin.ui.Notification;
import com.vaadin.ui.PasswordField;
import com.vaadin.ui.ProgressBar;
import com.vaadin.ui.UI;
import com.vaadin.ui.Upload;
import com.vaadin.ui.VerticalLayout;
import com.vaadin.ui.dnd.event.FileDropEvent;

import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.stream.Collectors;

import javax.servlet.http.Cookie;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class VaadinApp8Test {

	/**
	 * Every hook is empty and getAppContainer returns a new empty layout on each call, so nothing
	 * here adds to what VaadinApp8 does during init.
	 */
	static class App extends VaadinApp8 {
		App() {
			super("test", "valo", "Test", "test", false);
		}

		@Override
		public AbstractComponentContainer getAppContainer() {
			return new VerticalLayout();
		}

		@Override
		public void load() {
		}

		@Override
		public void closeApp() {
		}

		@Override
		protected void authenticate(String username, String password) throws Exception {
		}

		@Override
		public void onLoginFormLoaded(AbstractLayout loginForm) {
		}
	}

	/**
	 * The forwarded address, the user agent and a referrer with a query string are set as headers;
	 * v-loc carries the page location with its own query x=1&a=9, and the request itself gives a
	 * the two values 1 and 2.
	 */
	private App start(VaadinMocks mocks) {
		mocks.headers.put("X-Forwarded-For", "10.0.0.5");
		mocks.headers.put("User-Agent", "Mozilla/5.0 (iPhone)");
		mocks.headers.put("referer", "http://ref.example/page?utm=1");
		mocks.params.put("v-loc", new String[] { "http://app.example.com:8080/b6/?x=1&a=9" });
		mocks.params.put("a", new String[] { "1", "2" });
		// The UI gets its session before doInit, which is called with UI id 1 and no embed id on a
		// request rebuilt to carry the values set above.
		App app = mocks.attach(new App());
		app.doInit(mocks.newRequest(), 1, null);
		return app;
	}

	@Test
	void initKeepsVisitorAndParameters() throws Exception {
		VaadinMocks mocks = new VaadinMocks();
		App app = start(mocks);

		// The expected visitor id is the name-based UUID of the address and the user agent joined
		// with nothing between them.
		String uid = UUID.nameUUIDFromBytes("10.0.0.5Mozilla/5.0 (iPhone)".getBytes()).toString();
		assertEquals("10.0.0.5", mocks.httpSession.get(IWebApp.VISITOR.IP.toString()));
		assertEquals("Mozilla/5.0 (iPhone)", mocks.httpSession.get(IWebApp.VISITOR.UA.toString()));
		// The referrer is kept without its query, so ?utm=1 is dropped.
		assertEquals("http://ref.example/page", mocks.httpSession.get(IWebApp.VISITOR.REFERER.toString()));
		assertEquals(uid, mocks.httpSession.get(IWebApp.VISITOR.UID.toString()));
		// The request carried no cookies, so COOKIESALLOWED is expected to be false.
		assertEquals(false, mocks.httpSession.get(IWebApp.VISITOR.COOKIESALLOWED.toString()));
		assertFalse(app.hasHTML5DnD());

		// Request parameters replace the page's, then come the referrer's, the domain and the URL.
		assertEquals("1", app.getParamFirstValue("x"));
		// x=1 comes only from the page's query; a takes the request's two values in place of the
		// page's a=9, compared as sets so that their order does not matter.
		assertEquals(Set.of("1", "2"), Set.copyOf(app.getParam("a")));
		// utm comes from the referrer's query, and the domain is the page host without scheme or
		// port.
		assertEquals("1", app.getParamFirstValue("utm"));
		assertEquals("app.example.com", app.getDomain());
		assertEquals("http://app.example.com:8080/b6/?x=1&a=9", app.getParamFirstValue(IWebApp.PAGE.URL.name()));
	}

	@Test
	void utmReferrerParameterIsTheReferrer() throws Exception {
		VaadinMocks mocks = new VaadinMocks();
		mocks.params.put("utm_referrer", new String[] { "http://news.example/a?b=1" });
		start(mocks);
		// The utm_referrer parameter wins over the referer header, and its query is dropped as
		// well.
		assertEquals("http://news.example/a", mocks.httpSession.get(IWebApp.VISITOR.REFERER.toString()));
	}

	@Test
	void cookies() throws Exception {
		VaadinMocks mocks = new VaadinMocks();
		start(mocks);
		// The first visit without cookies gets a lasting vuid cookie for the whole site.
		Cookie vuid = mocks.cookiesSet.get(0);
		assertEquals("vuid", vuid.getName());
		assertEquals(mocks.httpSession.get(IWebApp.VISITOR.UID.toString()), vuid.getValue());
		assertEquals("/", vuid.getPath());
		// A positive max age makes the cookie outlive the browser session, unlike the servlet
		// default of -1.
		assertTrue(vuid.getMaxAge() > 0);

		// A browser that sent its vuid back keeps it, and nothing is set again.
		VaadinMocks back = new VaadinMocks();
		// The vuid cookie is not first in the array, so it must be found by name.
		back.cookies = new Cookie[] { new Cookie("other", "x"), new Cookie("vuid", "abc") };
		App again = start(back);
		assertEquals("abc", back.httpSession.get(IWebApp.VISITOR.UID.toString()));
		assertEquals(true, back.httpSession.get(IWebApp.VISITOR.COOKIESALLOWED.toString()));
		assertTrue(back.cookiesSet.isEmpty());
		// getCookie reads any cookie of the request, not only vuid.
		assertEquals("x", again.getCookie("other"));

		again.setCookie("saveid", "y");
		// setCookie writes through the current response, which records into the same list, empty
		// until now.
		assertEquals("saveid", back.cookiesSet.get(0).getName());
		assertEquals("y", back.cookiesSet.get(0).getValue());
	}

	@Test
	void loginFormSetsCookiesOnlyAfterSuccessfulLogin() throws Exception {
		VaadinMocks mocks = new VaadinMocks();
		// Makes a current UI and session for the form's components.
		mocks.ui();
		Map<String, String> cookies = new HashMap<>(Map.of("saveid", "Y", "loginid", "bob"));
		Map<String, String> set = new HashMap<>();
		// getCookie answers from the mutable cookies map and setCookie records into set; any other
		// IWebApp call gets null, or false or zero for a primitive result.
		IWebApp app = (IWebApp) VaadinMocks.proxy(IWebApp.class, (name, args) -> switch (name) {
			case "getCookie" -> cookies.get(args[0]);
			case "setCookie" -> set.put((String) args[0], (String) args[1]);
			default -> null;
		});
		LoginForm form = new LoginForm(app, (id, password) -> {
			// Any password other than secret makes the login fail.
			if (!password.equals("secret")) throw new Exception("refused");
		});
		// The saveid cookie Y lets the form prefill the id bob from the loginid cookie.
		assertEquals("bob", form.getLoginId());
		PasswordField password = VaadinMocks.find(form, PasswordField.class).get(0);

		password.setValue("wrong");
		form.login();
		// A refused login writes no cookies and leaves an error on the form.
		assertTrue(set.isEmpty());
		assertNotNull(form.getComponentError());

		password.setValue("secret");
		form.login();
		// Success writes both cookies, with saveid stored as lowercase y although it was read as
		// Y, and clears the error.
		assertEquals(Map.of("saveid", "y", "loginid", "bob"), set);
		assertNull(form.getComponentError());

		// A saved "n" unticks the box: a login then forgets the id.
		cookies.put("saveid", "n");
		set.clear();
		LoginForm forget = new LoginForm(app, (id, pw) -> {
		});
		// With saveid n the id field starts empty even though loginid is still bob.
		assertEquals("", forget.getLoginId());
		forget.login();
		// Logging in with the empty id writes loginid as the empty string and keeps saveid n.
		assertEquals(Map.of("saveid", "n", "loginid", ""), set);
	}

	@Test
	void changePasswordHandsOnOnlyAPairThatPassesTheValidators() throws Exception {
		new VaadinMocks().ui();
		List<String> changed = new ArrayList<>();
		// changed receives each password the form hands on, so its contents show which clicks got
		// through.
		ChangePasswordForm form = new ChangePasswordForm(changed::add);
		List<PasswordField> fields = VaadinMocks.find(form, PasswordField.class);
		Button change = VaadinMocks.find(form, Button.class).get(0);

		// Both fields are empty, and 0 characters fails the 3 to 20 rule, so the first field shows
		// the length error.
		change.click();
		assertEquals("Password length must be between 3 and 20 characters", ((AbstractErrorMessage) fields.get(0).getComponentError()).getMessage());
		fields.get(0).setValue("secret1");
		fields.get(1).setValue("secret2");
		change.click();
		// secret1 and secret2 each have 7 characters and pass the length rule, so the mismatch is
		// reported on the second field.
		assertEquals("Passwords do not match", ((AbstractErrorMessage) fields.get(1).getComponentError()).getMessage());
		assertTrue(changed.isEmpty());

		fields.get(1).setValue("secret1");
		change.click();
		// Matching values finally go through, exactly once.
		assertEquals(List.of("secret1"), changed);

		// With a reminder, the new password needs 4 to 32 characters as well.
		ChangePasswordWithReminder reminder = new ChangePasswordWithReminder(null, changed::add);
		List<PasswordField> pair = VaadinMocks.find(reminder, PasswordField.class);
		// abc has 3 characters: enough for the 3 to 20 rule but not for 4 to 32, so the error
		// lands on the first field of the pair and nothing is handed on.
		pair.forEach(field -> field.setValue("abc"));
		reminder.commit();
		assertEquals("Answer must be between 4 and 32 characters", ((AbstractErrorMessage) pair.get(0).getComponentError()).getMessage());
		pair.forEach(field -> field.setValue("secret3"));
		// secret3 has 7 characters and passes both ranges, so it is appended after secret1.
		reminder.commit();
		assertEquals(List.of("secret1", "secret3"), changed);
	}

	/** The example's UI over the folder, as its servlet starts it. */
	private static UI example(Path folder) throws Exception {
		VaadinMocks mocks = new VaadinMocks();
		// folder is a static field of ComponentsExample, set by reflection to the test's temporary
		// directory before the UI is made, so the example reads that directory.
		Field field = ComponentsExample.class.getDeclaredField("folder");
		field.setAccessible(true);
		field.set(null, folder.toFile());
		// The UI is started as if served on the loopback address at port 8090.
		mocks.params.put("v-loc", new String[] { "http://127.0.0.1:8090/" });
		UI ui = mocks.attach(new ComponentsExample());
		ui.doInit(mocks.newRequest(), 1, null);
		return ui;
	}

	private static List<String> notices(UI ui) {
		// Shown notifications are found among the UI's extensions, in the order they were added.
		return ui.getExtensions().stream().filter(e -> e instanceof Notification).map(e -> ((Notification) e).getCaption())
				.collect(Collectors.toList());
	}

	@Test
	void exampleUploadEndsInTheLicenceNotice(@TempDir Path dir) throws Exception {
		UI ui = example(dir);
		Upload upload = VaadinMocks.find(ui, Upload.class).get(0);
		// Each started listener of the Upload is called by hand with an event for a 5-byte text
		// file named a.txt; the example is expected to answer with the licence notice.
		for (Object listener : upload.getListeners(Upload.StartedEvent.class)) {
			((Upload.StartedListener) listener).uploadStarted(new Upload.StartedEvent(upload, "a.txt", "text/plain", 5));
		}
		assertEquals(List.of("Insufficient license to send this file a.txt"), notices(ui));
	}

	/** A handler that takes every drop and records each failure it is told of. */
	private static IFileUploadHandler acceptingHandler(List<String> failed) {
		return (IFileUploadHandler) VaadinMocks.proxy(IFileUploadHandler.class, (name, args) -> switch (name) {
			// isReady and hasLicense answer true; a failure is recorded as name, colon and
			// message, for example a.txt: Failed to upload file.
			case "isReady", "hasLicense" -> true;
			case "handleUploadFailed" -> failed.add(((ItemBean) args[0]).getName() + ": " + args[1]);
			default -> null;
		});
	}

	@Test
	void dropIntoAParentShowsProgressThereAndReportsAFailure() throws Exception {
		new VaadinMocks().ui();
		List<String> failed = new ArrayList<>();
		VerticalLayout parent = new VerticalLayout();
		// No IWebApp is given; the parent layout is where progress is expected to show, and the
		// maximum of 100 is above the file's 5 bytes, so size is no reason to refuse it.
		FileUploadDnD dnd = new FileUploadDnD(null, acceptingHandler(failed), parent);
		dnd.setMaxFileSize(100);
		Html5File file = new Html5File("a.txt", 5, "text/plain");
		// The drop handler is reached through its field and given a drop of one HTML5 file onto
		// the parent.
		dnd.dropHandler.drop(new FileDropEvent<>(parent, List.of(file)));
		file.getStreamVariable().streamingStarted(null);
		// Starting the stream adds exactly one progress bar below the parent.
		assertEquals(1, VaadinMocks.find(parent, ProgressBar.class).size());

		// The failure carries an IOException with its own text, yet the handler is expected to be
		// told the fixed message Failed to upload file.
		file.getStreamVariable().streamingFailed((StreamVariable.StreamingErrorEvent) VaadinMocks.proxy(StreamVariable.StreamingErrorEvent.class,
				(name, args) -> name.equals("getException") ? new java.io.IOException("broken pipe") : null));
		assertEquals(List.of("a.txt: Failed to upload file"), failed);
	}

	@Test
	void removingAPendingDropKeepsItFromUploading() throws Exception {
		UI ui = new VaadinMocks().ui();
		// Every IWebApp call on this proxy returns the UI.
		FileUploadDnD dnd = new FileUploadDnD((IWebApp) VaadinMocks.proxy(IWebApp.class, (name, args) -> ui), acceptingHandler(new ArrayList<>()));
		dnd.setMaxFileSize(100);
		DragAndDropWrapper box = VaadinMocks.find(dnd, DragAndDropWrapper.class).get(0);
		// Raw drop variables for one file numbered 0: the count, then its name, size as a double,
		// type and id.
		DragAndDropWrapper.WrapperTransferable drop = box.new WrapperTransferable(box,
				Map.of("filecount", 1, "fn0", "a.txt", "fs0", 5.0, "ft0", "text/plain", "fi0", "1"));
		((DropHandler) box).drop(new DragAndDropEvent(drop, null));
		// The dropped file waits as pending.
		assertEquals(1, dnd.getPending());

		// After the component's first button and then the first button in the UI's first window
		// are clicked, nothing is pending and the file was never given a stream variable, so no
		// upload can begin.
		VaadinMocks.find(dnd, Button.class).get(0).click();
		VaadinMocks.find(ui.getWindows().iterator().next(), Button.class).get(0).click();
		assertEquals(0, dnd.getPending());
		assertNull(drop.getFiles()[0].getStreamVariable());
	}

	@Test
	void exampleMasterDetailFormEndsInTheTreeProvidersAnswer(@TempDir Path dir) throws Exception {
		Files.writeString(dir.resolve("a.txt"), "a");
		UI ui = example(dir);
		MasterDetailView view = VaadinMocks.find(ui, MasterDetailView.class).get(0);
		assertTrue(VaadinMocks.find(view, Toolbar.class).isEmpty(), "the example hides the master column's toolbar");
		// The buttons are clicked in order: the entry a.txt, then DELETE, then SAVE; the last two
		// are each expected to end in one notice whose text includes Not supported yet.
		for (String caption : List.of("a.txt", "DELETE", "SAVE")) {
			VaadinMocks.find(view, Button.class).stream().filter(button -> caption.equals(button.getCaption())).findFirst().get().click();
		}
		assertEquals(List.of("Problem deleting a.txt because Not supported yet.", "Update failed null err:Not supported yet."),
				notices(ui));
	}
}
