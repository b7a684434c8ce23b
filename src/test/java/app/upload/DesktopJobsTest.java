/*
 * Drives the desktop program end to end. start() runs a local test server, points software updates
 * at it and puts settings in a temp directory. It then starts JavaFX and opens the main window
 * through DataMoverInstance.show, keeping its MainWindow in a static field that every test shares.
 * Tests touch the UI only on the FX thread via fx and poll with waitFor until a transfer, scan or
 * dialog appears. They then check the files on disk and the in-progress and completed counts.
 * stop() hides the window, stops the server and clears static listener collections.
 */
package app.upload;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import arc.mf.data.mover.DataMoverInstance;
import arc.mf.data.mover.transfer.DownloadConflictResolution;

import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import javafx.application.Application;
import javafx.application.Platform;
import javafx.event.Event;
import javafx.scene.Node;
import javafx.scene.Parent;
import javafx.scene.control.Button;
import javafx.scene.control.ButtonType;
import javafx.scene.control.CheckBox;
import javafx.scene.control.ComboBox;
import javafx.scene.control.DialogPane;
import javafx.scene.control.Label;
import javafx.scene.control.PasswordField;
import javafx.scene.control.RadioButton;
import javafx.scene.control.skin.ComboBoxListViewSkin;
import javafx.scene.input.MouseButton;
import javafx.scene.input.MouseEvent;
import javafx.stage.Stage;
import javafx.stage.Window;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import standin.Shareable;
import standin.StandIn;
import standin.UpdateServices;

/** Desktop jobs through the program's own start (DataMoverInstance.show), under Xvfb, against the stand-in. */
class DesktopJobsTest {

	@TempDir
	static Path dir;
	static StandIn server;
	static MainWindow main;

	@BeforeAll
	static void start() throws Exception {
		server = new StandIn().start();
		// These two properties send software update requests to the test server's loopback port.
		System.setProperty("software-updates-host", "127.0.0.1");
		System.setProperty("software-updates-port", String.valueOf(server.port()));
		// Settings are initialised before any window exists, so the history, updates and downloads
		// live under the temp directory.
		DataMoverSettings.init(dir.resolve("settings").toString());
		// Platform.startup throws IllegalStateException once the toolkit is running, as when
		// another test class in this JVM started it; the catch reuses that toolkit.
		try {
			Platform.startup(() -> {
			});
		} catch (IllegalStateException alreadyStarted) {
		}
		// Without this, hiding the last window would shut the FX toolkit down and break later
		// tests.
		Platform.setImplicitExit(false);
		// No first instance yet: a later start cannot forward its link and shows its own window.
		assertFalse(InstanceLauncher.sendLaunch("arcio://open/nobody"));
		// The MainWindow is reached through the scene root's first child, the ModeNavBar, and its
		// app field.
		main = fx(() -> {
			Stage stage = new Stage();
			// Empty parameters mean no link or option is given on the command line.
			new DataMoverInstance().show(null, stage, new Application.Parameters() {
				public List<String> getRaw() {
					return List.of();
				}

				public List<String> getUnnamed() {
					return List.of();
				}

				public Map<String, String> getNamed() {
					return Map.of();
				}
			}, true);
			return ((ModeNavBar) ((Parent) stage.getScene().getRoot()).getChildrenUnmodifiable().get(0)).app;
		});
	}

	/** The program registers its window for the whole process; later test classes in this JVM run without it. */
	@AfterAll
	static void stop() throws Exception {
		fx(() -> {
			// Hiding the window on the FX thread ends this class's UI before the server goes away.
			main.contentPane.getScene().getWindow().hide();
			return null;
		});
		server.stop();
		// Each pair names a class and its static collection; clearing them drops what this window
		// registered, so later test classes receive no events through it.
		for (String[] f : new String[][] { { "app.upload.TransferEvents", "listeners" }, { "app.upload.ErrorLog", "handlers" } }) {
			Field field = Class.forName(f[0]).getDeclaredField(f[1]);
			field.setAccessible(true);
			((java.util.Collection<?>) field.get(null)).clear();
		}
	}

	/**
	 * Runs c on the FX thread and blocks for up to 30 seconds; an exception from c comes back
	 * wrapped in ExecutionException, and a hang ends in TimeoutException.
	 */
	static <T> T fx(Callable<T> c) throws Exception {
		FutureTask<T> task = new FutureTask<>(c);
		Platform.runLater(task);
		return task.get(30, TimeUnit.SECONDS);
	}

	/**
	 * Polls test on the FX thread every 100 ms for up to 30 seconds; on timeout the message adds
	 * the text and formatted error of every open ExceptionWindow, so a failure the program showed
	 * reaches the report.
	 */
	static void waitFor(String what, BooleanSupplier test) throws Exception {
		long end = System.currentTimeMillis() + 30000;
		while (!fx(test::getAsBoolean)) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out waiting for " + what + fx(() -> {
					String shown = "";
					for (Window w : Window.getWindows()) {
						if (w instanceof ExceptionWindow) {
							shown += "\n" + ((ExceptionWindow) w).getMessage() + "\n" + ErrorLog.format(((ExceptionWindow) w).getError());
						}
					}
					return shown;
				}));
			}
			Thread.sleep(100);
		}
	}

	/** The enabled, visible button of the Add New dialog with this text, or null. */
	static Button dialogButton(String text) {
		for (Window w : Window.getWindows()) {
			// The title is matched by its suffix, so the dialog is found whatever prefix its title
			// carries.
			if (w instanceof Stage && w.isShowing() && ((Stage) w).getTitle().endsWith("Add New")) {
				for (Node n : w.getScene().getRoot().lookupAll(".button")) {
					Button b = (Button) n;
					// Requiring a visible, enabled button lets callers poll until it is usable,
					// not merely present.
					if (text.equals(b.getText()) && b.isVisible() && !b.isDisabled()) {
						return b;
					}
				}
			}
		}
		return null;
	}

	/**
	 * Returns the first node of the given type found in any showing window, or null if there is
	 * none.
	 */
	static <T> T find(Class<T> type) {
		for (Window w : Window.getWindows()) {
			if (w.isShowing()) {
				for (Node n : w.getScene().getRoot().lookupAll("*")) {
					if (type.isInstance(n)) {
						return type.cast(n);
					}
				}
			}
		}
		return null;
	}

	@Test
	void mainWindowSwitchesBetweenTasksAndCompleted() throws Exception {
		fx(() -> {
			Stage stage = (Stage) main.contentPane.getScene().getWindow();
			assertTrue(stage.isShowing());
			assertEquals(MainWindow.APP_TITLE, stage.getTitle());
			// contentPane holds one child, and switching modes swaps that child.
			assertSame(main.browseTab, main.contentPane.getChildren().get(0));
			assertTrue(main.browseTab.lookupAll(".label").stream()
					.anyMatch(n -> "No tasks in progress".equals(((Label) n).getText())));
			main.navBar.showCompleted();
			assertSame(main.transferTab, main.contentPane.getChildren().get(0));
			main.navBar.showTasks();
			assertSame(main.browseTab, main.contentPane.getChildren().get(0));
			return null;
		});
	}

	@Test
	void downloadFromAForwardedLinkIntoTheChosenFolder() throws Exception {
		Path share = Files.createDirectories(dir.resolve("share"));
		Files.writeString(Files.createDirectories(share.resolve("sub")).resolve("b.txt"), "bee");
		Files.writeString(share.resolve("a.txt"), "hello");
		Path dest = Files.createDirectories(dir.resolve("dest"));
		DataMoverSettings.setDownloadDir(dest.toFile());
		Shareable sh = server.addDownload(share);
		// The completed count is read first because earlier tests share this window and may
		// already have added rows.
		int done = fx(() -> main.transferTab.getItemCount());

		// A later start forwards its arcio: link to this first instance.
		assertTrue(InstanceLauncher.sendLaunch("arcio://open/" + sh.token()));
		// The forwarded link opens the Add New dialog asynchronously, so the test polls for its
		// button.
		waitFor("the Download button", () -> dialogButton("Download") != null);
		fx(() -> {
			dialogButton("Download").fire();
			return null;
		});
		waitFor("the completed download", () -> main.transferTab.getItemCount() == done + 1);
		// After completion the in-progress pane is empty, and the nav bar's completed counter
		// matches the row count.
		assertEquals(0, (int) fx(() -> main.browseTab.count()));
		assertEquals(String.valueOf(done + 1), fx(() -> ((Label) main.navBar.lookup(".count-completed-text")).getText()));
		// Files land in a folder named after the shared folder inside the download directory, with
		// subfolders kept.
		assertEquals("hello", Files.readString(dest.resolve("share").resolve("a.txt")));
		assertEquals("bee", Files.readString(dest.resolve("share").resolve("sub").resolve("b.txt")));

		// Discarding the completed row deletes its history record.
		TaskListItem row = fx(() -> (TaskListItem) main.transferTab.itemList.getChildren().get(0));
		java.io.File record = row.task.getFile();
		assertTrue(record.exists());
		fx(() -> {
			row.onDiscardClicked();
			return null;
		});
		assertEquals(done, (int) fx(() -> main.transferTab.getItemCount()));
		// The record file must be gone, not just the row.
		assertFalse(record.exists());
	}

	@Test
	void downloadOfASelectedSubset() throws Exception {
		Path share = Files.createDirectories(dir.resolve("subset"));
		Files.writeString(share.resolve("keep.txt"), "k");
		Files.writeString(share.resolve("skip.txt"), "s");
		Path dest = Files.createDirectories(dir.resolve("dest-subset"));
		DataMoverSettings.setDownloadDir(dest.toFile());
		Shareable sh = server.addDownload(share);
		int done = fx(() -> main.transferTab.getItemCount());

		// handleInvitation opens the same dialog directly, without a second launch forwarding a
		// link.
		fx(() -> DataMoverInstance.handleInvitation(sh.token()));
		// Rows appear only once the share's listing is loaded.
		waitFor("the subset rows", () -> find(TriStateRow.class) != null);
		fx(() -> {
			for (Window w : Window.getWindows()) {
				if (w.isShowing()) {
					// Only skip.txt's row is unticked, so keep.txt stays selected.
					w.getScene().getRoot().lookupAll("*").stream()
							.filter(n -> n instanceof TriStateRow && ((TriStateRow) n).item != null
									&& ((TriStateRow) n).item.getPath().endsWith("skip.txt"))
							.forEach(n -> ((TriStateRow) n).checkBox.setSelected(false));
				}
			}
			return null;
		});
		// The button is fired inside the poll as soon as it is found enabled, all on the FX
		// thread.
		waitFor("the Download button", () -> {
			Button ok = dialogButton("Download");
			if (ok != null) {
				ok.fire();
			}
			return ok != null;
		});
		waitFor("the completed download", () -> main.transferTab.getItemCount() == done + 1);
		assertEquals("k", Files.readString(dest.resolve("subset").resolve("keep.txt")));
		assertFalse(Files.exists(dest.resolve("subset").resolve("skip.txt")));
	}

	/** A whole download, and one with "Update" that skips the share's directory that already stands, count every entry done. */
	@Test
	void completedDownloadCountsADirectorySkippedByUpdate() throws Exception {
		// The share holds 2 directories (sub, other) and 3 files, which is 5 entries in all.
		Path share = Files.createDirectories(dir.resolve("updated"));
		Files.writeString(Files.createDirectories(share.resolve("sub")).resolve("s.txt"), "s");
		Files.writeString(Files.createDirectories(share.resolve("other")).resolve("o.txt"), "o");
		Files.writeString(share.resolve("u.txt"), "u");
		Shareable sh = server.addDownload(share);
		Path whole = Files.createDirectories(dir.resolve("dest-whole"));
		Path updated = dir.resolve("dest-updated");
		// updated/sub is created beforehand, so the Update pass meets a directory that already
		// exists.
		Files.createDirectories(updated.resolve("updated").resolve("sub"));
		// The same share is downloaded twice, and each pass sets its own download directory before
		// the invitation.
		for (Path dest : List.of(whole, updated)) {
			DataMoverSettings.setDownloadDir(dest.toFile());
			int done = fx(() -> main.transferTab.getItemCount());
			fx(() -> DataMoverInstance.handleInvitation(sh.token()));
			waitFor("the Download button", () -> {
				Button ok = dialogButton("Download");
				if (ok != null) {
					// The Update radio button is chosen only on the second pass, before Download
					// is fired.
					if (dest == updated) {
						ok.getScene().getRoot().lookupAll(".radio-button").stream().map(n -> (RadioButton) n)
								.filter(r -> r.getText().equals("Update")).findFirst().get().fire();
					}
					ok.fire();
				}
				return ok != null;
			});
			waitFor("the completed download", () -> main.transferTab.getItemCount() == done + 1);
			List<String> texts = fx(() -> main.transferTab.itemList.getChildren().get(0).lookupAll(".label").stream()
					.map(n -> ((Label) n).getText()).toList());
			// Both passes must report 5 of 5, so sub counts as done even when Update skips it.
			assertTrue(texts.contains("5 of 5 - 2 directories, 3 files"), dest + " " + texts);
		}
	}

	@Test
	void passwordProtectedShareableOpensOnceItsPasswordIsTyped() throws Exception {
		Path share = Files.createDirectories(dir.resolve("locked"));
		Files.writeString(share.resolve("e.txt"), "e");
		Shareable sh = server.addDownload(share).password("secret");

		fx(() -> DataMoverInstance.handleInvitation(sh.token()));
		waitFor("the password field", () -> find(PasswordField.class) != null);
		// Until the password is typed, the shareable's contents stay hidden.
		assertTrue(fx(() -> find(ShareableView.class) == null));
		fx(() -> {
			find(PasswordField.class).setText("secret");
			return null;
		});
		waitFor("the shareable", () -> find(ShareableView.class) != null);
		fx(() -> {
			// Cancel closes the dialog without downloading, so this test adds no completed row.
			dialogButton("Cancel").fire();
			return null;
		});
	}

	@Test
	void softwareUpdateIsOfferedDownloadedAndReadyToRelaunch() throws Exception {
		Path jars = Files.createDirectories(dir.resolve("update-jars"));
		// The jar's content does not matter; the version 9.9.9 in its file name appears in the
		// button and status texts below.
		Files.write(jars.resolve("data_mover_9.9.9.jar"), new byte[] { 1, 2, 3 });
		// The server's update service offers jars from this folder; resetting it to null in
		// finally leaves later tests with no update offered.
		UpdateServices.folder(jars);
		try {
			SoftwareUpdater.checkForUpdates();
			// The check runs asynchronously; the checker button must be in the status bar and
			// enabled.
			waitFor("the Update button", () -> main.statusBar.getChildren().contains(UpdateStatusBar.checker)
					&& !UpdateStatusBar.checker.isDisabled());
			fx(() -> {
				UpdateStatusBar.checker.fire();
				return null;
			});
			waitFor("the update window", () -> {
				for (Window w : Window.getWindows()) {
					if (w.isShowing() && ((Stage) w).getTitle().endsWith("Software Update")) {
						((Button) w.getScene().getRoot().lookupAll(".button").stream()
								.filter(n -> "Download Version 9.9.9".equals(((Button) n).getText())).findFirst().get()).fire();
						return true;
					}
				}
				return false;
			});
			waitFor("the downloaded update", () -> "Version 9.9.9 ready".equals(main.statusBar.statusLabel.getText()));
			// The downloaded jar is saved in the settings' updates directory under the same name.
			assertTrue(Files.exists(DataMoverSettings.getUpdatesDir().toPath().resolve("data_mover_9.9.9.jar")));
		} finally {
			UpdateServices.folder(null);
		}
	}

	@Test
	void watchingUploadSendsANewFileUntilItsCardIsCancelled() throws Exception {
		Path in = Files.createDirectories(dir.resolve("watched-in"));
		Path src = Files.createDirectories(dir.resolve("watched"));
		Files.writeString(src.resolve("first.txt"), "1");
		Shareable sh = server.addUpload(in);

		fx(() -> DataMoverInstance.handleInvitation(sh.token()));
		waitFor("the upload panel", () -> find(UploadPanel.class) != null);
		fx(() -> {
			UploadPanel panel = find(UploadPanel.class);
			panel.getScene().getRoot().lookupAll(".check-box").stream().map(n -> (CheckBox) n)
					.filter(c -> c.getText().equals("Enable watching")).findFirst().get().setSelected(true);
			panel.addPath((Stage) panel.getScene().getWindow(), src.toString());
			return null;
		});
		waitFor("the scanned upload", () -> {
			Button ok = dialogButton("Upload");
			// Both an enabled Upload button and a TickNotice are required, so OK is never pressed
			// on an unfinished scan.
			if (ok == null || ok.getScene().getRoot().lookupAll("*").stream().noneMatch(n -> n instanceof TickNotice)) {
				return false;
			}
			ok.fire();
			return true;
		});
		waitFor("the first file", () -> received(in, "first.txt"));
		// The watch timer runs at the first run's interval and sends what appears later.
		Files.writeString(src.resolve("later.txt"), "2");
		waitFor("the later file", () -> received(in, "later.txt"));

		UploadTaskView card = fx(() -> (UploadTaskView) main.browseTab.lookupAll("*").stream()
				.filter(n -> n instanceof UploadTaskView).findFirst().get());
		// abort is posted without waiting, so the test thread stays free to answer the
		// confirmation that follows.
		Platform.runLater(card::abort);
		waitFor("the confirmation", () -> {
			for (Window w : Window.getWindows()) {
				if (w.isShowing() && w.getScene().getRoot() instanceof DialogPane) {
					((Button) ((DialogPane) w.getScene().getRoot()).lookupButton(ButtonType.OK)).fire();
					return true;
				}
			}
			return false;
		});
		// The card leaving the in-progress pane shows the watch ended with it.
		waitFor("the cancelled card to leave", () -> main.browseTab.count() == 0);
	}

	static boolean received(Path folder, String name) {
		// Files.walk holds directory handles open until its stream closes, hence
		// try-with-resources; an IOException is rethrown unchecked so this can run inside a
		// waitFor lambda.
		try (var files = Files.walk(folder)) {
			return files.anyMatch(p -> p.getFileName().toString().equals(name));
		} catch (java.io.IOException e) {
			throw new java.io.UncheckedIOException(e);
		}
	}

	@Test
	void uploadAChosenFolder() throws Exception {
		Path in = Files.createDirectories(dir.resolve("in"));
		Path src = Files.createDirectories(dir.resolve("src"));
		Files.writeString(src.resolve("c.txt"), "sea");
		Shareable sh = server.addUpload(in);
		int done = fx(() -> main.transferTab.getItemCount());

		fx(() -> DataMoverInstance.handleInvitation(sh.token()));
		waitFor("the upload panel", () -> find(UploadPanel.class) != null);
		fx(() -> {
			UploadPanel panel = find(UploadPanel.class);
			panel.addPath((Stage) panel.getScene().getWindow(), src.toString());
			// This runs right after addPath, while the scan is still going, so Upload must not be
			// enabled yet.
			assertNull(dialogButton("Upload"), "Upload is enabled before the scan has completed");
			return null;
		});
		// OK is pressed once the scan has completed (its tick notice shows) and the button is enabled.
		waitFor("the scanned upload", () -> {
			Button ok = dialogButton("Upload");
			if (ok == null || ok.getScene().getRoot().lookupAll("*").stream().noneMatch(n -> n instanceof TickNotice)) {
				return false;
			}
			ok.fire();
			return true;
		});
		waitFor("the completed upload", () -> main.transferTab.getItemCount() == done + 1);
		// Once the upload completes, the in-progress pane shows its empty label again.
		assertTrue(fx(() -> main.browseTab.lookupAll(".label").stream()
				.anyMatch(n -> "No tasks in progress".equals(((Label) n).getText()))));
		assertTrue(received(in, "c.txt"));
	}

	/** A suggestion cell that showed the "more" label and is reused for a term lets a press select the term. */
	@Test
	void reusedSuggestionCellPagesOnlyWhileItShowsTheMoreLabel() throws Exception {
		fx(() -> {
			// A standalone ComboBox with a list skin is enough to get cells from its cell factory;
			// no window is needed.
			ComboBox box = new ComboBox();
			box.setSkin(new ComboBoxListViewSkin(box));
			// The handler installs its cell factory on the box, which the next line uses to make a
			// cell.
			SuggestionComboHandler handler = new SuggestionComboHandler(box, new ListCursor("people", List.of(), 1));
			SuggestionCell cell = (SuggestionCell) box.getCellFactory().call(null);
			MouseEvent press = new MouseEvent(MouseEvent.MOUSE_PRESSED, 0, 0, 0, 0, MouseButton.PRIMARY, 1,
					false, false, false, false, true, false, false, false, false, false, null);
			// The cell first shows the "more" text, so a primary press asks for the next page and
			// sets loadingMore.
			cell.updateItem("15 more to be shown.", false);
			Event.fireEvent(cell, press.copyFor(cell, cell));
			assertTrue(handler.loadingMore);
			// loadingMore is reset by hand so the effect of the second press can be seen on its
			// own.
			handler.loadingMore = false;
			// The same cell is reused for a term, and a press on it must not page.
			cell.updateItem("user11@x.org", false);
			Event.fireEvent(cell, press.copyFor(cell, cell));
			assertFalse(handler.loadingMore, "a press on a term asked for the next page");
			return null;
		});
	}

	/**
	 * Leaves an unfinished download of a new shareable (one file, name.txt) in the history and replays the
	 * history as at start; returns the completed count to wait for once it is resumed.
	 */
	static int relaunchUnfinishedDownload(String name) throws Throwable {
		Path share = Files.createDirectories(dir.resolve(name));
		Files.writeString(share.resolve(name + ".txt"), name);
		// The token is parsed from the server's new download shareable, and a session logs on with
		// it as the program would.
		SharingToken token = SharingToken.parse(server.addDownload(share).token());
		ServerSession session = new ServerSession(token);
		// The callback's methods are empty; only logon's boolean result is checked.
		assertTrue(session.logon(null, new ConnectionCallback() {
			public void onSuccess() {
			}

			public void onException(Throwable error) {
			}

			public void onFailure(String message, Throwable error) {
			}
		}));
		// The manifest comes from the server describing the shareable this session logged on to.
		ShareManifest manifest = new ShareManifest(
				session.newRequest("asset.shareable.self.describe").execute().getChild("shareable"));
		long finished;
		// Counts the .download and .upload records already in history; on replay each goes back to
		// Completed.
		try (var files = Files.list(DataMoverSettings.getHistoryDir().toPath())) {
			finished = files.filter(p -> p.toString().endsWith(".download") || p.toString().endsWith(".upload")).count();
		}
		// Writes a history record for a download that never ran, into dest-name with RENAME on
		// conflict and the manifest's file count and size.
		TransferHistory.createDownload(token, manifest, null, dir.resolve("dest-" + name).toString(),
				DownloadConflictResolution.RENAME, manifest.getFileCount(), manifest.getTotalSize());
		int before = fx(() -> main.transferTab.getItemCount());
		fx(() -> {
			// startTaskListener replays the history as at start, so the halted card and the
			// completed rows appear.
			main.startTaskListener();
			return null;
		});
		// Finished records go to Completed again; the unfinished one gets a halted card.
		waitFor("the relaunched card", () -> main.browseTab.count() == 1);
		assertEquals(before + finished, (long) fx(() -> main.transferTab.getItemCount()));
		// The +1 is the resumed download once it completes: for example, before 4 and finished 6
		// give 10 after replay, and 11 to wait for.
		return (int) (before + finished + 1);
	}

	@Test
	void unfinishedHistoryIsRelaunchedAtStartAndResumedWithResumeAll() throws Throwable {
		int done = relaunchUnfinishedDownload("later");
		fx(() -> {
			// The indicator's click handler is called directly with a null event to resume every
			// halted task.
			TaskListPane.getIndicator().getOnMouseClicked().handle(null);
			return null;
		});
		waitFor("the resumed download", () -> main.browseTab.count() == 0 && main.transferTab.getItemCount() == done);
		assertEquals("later", Files.readString(dir.resolve("dest-later").resolve("later.txt")));
	}

	@Test
	void haltedCardShowsResumeAndItsButtonResumesTheDownload() throws Throwable {
		int done = relaunchUnfinishedDownload("card");
		DownloadTaskView card = fx(() -> (DownloadTaskView) main.browseTab.lookupAll("*").stream()
				.filter(n -> n instanceof DownloadTaskView).findFirst().get());
		// A halted card shows a ResumeIcon among its control buttons, and onClick on them resumes
		// it.
		assertTrue(fx(() -> card.controlButtons.getChildren().stream().anyMatch(n -> n instanceof ResumeIcon)));
		fx(() -> {
			card.controlButtons.onClick();
			return null;
		});
		// Resuming moves the card from the in-progress pane to Completed, and the file lands in
		// dest-card.
		waitFor("the resumed download", () -> main.browseTab.count() == 0 && main.transferTab.getItemCount() == done);
		assertEquals("card", Files.readString(dir.resolve("dest-card").resolve("card.txt")));
	}
}
