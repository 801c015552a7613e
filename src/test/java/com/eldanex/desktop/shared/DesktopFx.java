package com.eldanex.desktop.shared;

import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assertions.fail;

import com.eldanex.base.service.NetworkService;
import com.eldanex.stub.cloud.CloudStandIn;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;
import java.util.function.Supplier;

import javafx.application.Platform;
import javafx.scene.Node;
import javafx.scene.control.Button;
import javafx.scene.control.ButtonBase;
import javafx.scene.control.DialogPane;
import javafx.scene.control.Label;
import javafx.scene.control.TextField;
import javafx.stage.Stage;
import javafx.stage.Window;

/**
 * One client for the desktop tests: the FX toolkit, the cloud stand-in on a free loopback port,
 * the application started on a stage, and a watcher that answers its dialogs.
 */
class DesktopFx {
	static File dir;
	static CloudStandIn cloud;
	static EldanexDesktop app;
	/** The texts of the dialogs answered, oldest first. */
	static final List<String> dialogs = new CopyOnWriteArrayList<>();
	/** What an input dialog is answered with. */
	static volatile Supplier<String> answer = () -> "";

	static synchronized EldanexDesktop app() throws Exception {
		if (app != null)
			return app;
		try {
			Platform.startup(() -> {
			});
		} catch (IllegalStateException e) {
		}
		dir = Files.createTempDirectory("eldanex-desktop").toFile();
		cloud = new CloudStandIn(0, new File(dir, "cloud"), "1.0", null);
		cloud.start();
		app = new EldanexDesktop();
		app.args = new String[] { "INSTALLDIR=" + dir + ",SYSTEMPATH=" + dir + "/sys,DOWNLOADPATH=" + dir + "/data,DOMAIN=http://127.0.0.1:" + cloud.getPort() };
		fx(() -> {
			app.start(new Stage());
			return null;
		});
		await(() -> app.main.getCenter() != null && app.main.getCenter().getUserData() != null);
		final Thread watcher = new Thread(() -> {
			while (true) {
				Platform.runLater(DesktopFx::answerDialogs);
				try {
					Thread.sleep(50);
				} catch (InterruptedException e) {
					return;
				}
			}
		});
		watcher.setDaemon(true);
		watcher.start();
		return app;
	}

	/** Presses the first button of each dialog shown, after filling in an input dialog's field. */
	private static void answerDialogs() {
		for (Window w : new ArrayList<>(Window.getWindows())) {
			if (!(w instanceof Stage) || !w.isShowing() || !(w.getScene().getRoot() instanceof DialogPane))
				continue;
			final DialogPane pane = (DialogPane) w.getScene().getRoot();
			final TextField input = (TextField) pane.lookup(".text-field");
			if (input != null)
				input.setText(answer.get());
			dialogs.add(pane.getContent() instanceof Label ? ((Label) pane.getContent()).getText() : pane.getHeaderText());
			((Button) pane.lookupButton(pane.getButtonTypes().get(0))).fire();
		}
	}

	static <T> T fx(Callable<T> c) throws Exception {
		final FutureTask<T> task = new FutureTask<>(c);
		Platform.runLater(task);
		return task.get(60, TimeUnit.SECONDS);
	}

	static void await(BooleanSupplier condition) throws Exception {
		for (int i = 0; i < 300; i++) {
			if (fx(condition::getAsBoolean))
				return;
			Thread.sleep(50);
		}
		fail("timed out");
	}

	/** Shows the view and returns its root. */
	static Node view(String fxml) throws Exception {
		return fx(() -> {
			app.setView(fxml);
			return app.main.getCenter();
		});
	}

	static void set(Node view, String id, String text) throws Exception {
		fx(() -> {
			((TextField) view.lookup("#" + id)).setText(text);
			return null;
		});
	}

	/** Fires the button and returns the text of the dialog it showed. */
	static String click(ButtonBase button) throws Exception {
		final int before = dialogs.size();
		fx(() -> {
			button.fire();
			return null;
		});
		assertTrue(dialogs.size() > before, "no dialog");
		return dialogs.get(dialogs.size() - 1);
	}

	static Button button(Node view, String text) {
		return (Button) view.lookupAll(".button").stream().filter(b -> text.equals(((Button) b).getText())).findFirst().get();
	}

	/** An account on the cloud stand-in, made as signup makes it. */
	static void account(String userId, String password) throws Exception {
		NetworkService.createVerificationCode(userId);
		NetworkService.createAccount(userId, password, "A", "B", "", null, null, null);
	}
}
