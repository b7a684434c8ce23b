package app.upload;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import arc.mf.data.mover.DataMoverInstance;
import arc.mf.data.mover.transfer.DownloadConflictResolution;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.function.BooleanSupplier;

import javafx.application.Application;
import javafx.scene.Node;
import javafx.scene.Parent;
import javafx.scene.control.Button;
import javafx.stage.Stage;
import javafx.stage.Window;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import standin.Shareable;
import standin.StandIn;

/** Desktop jobs through the program's own start (DataMoverInstance.show), under Xvfb, against the stand-in. */
class DesktopJobsTest {

	@TempDir
	static Path dir;
	static StandIn server;
	static MainWindow main;

	@BeforeAll
	static void start() throws Exception {
		server = new StandIn().start();
		System.setProperty("software-updates-host", "127.0.0.1");
		System.setProperty("software-updates-port", String.valueOf(server.port()));
		DataMoverSettings.init(dir.resolve("settings").toString());
		MainWindowTest.startFx();
		main = MainWindowTest.onFx(() -> {
			Stage stage = new Stage();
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

	@AfterAll
	static void stop() {
		server.stop();
	}

	static <T> T fx(Callable<T> c) throws Exception {
		return MainWindowTest.onFx(c);
	}

	static void waitFor(String what, BooleanSupplier test) throws Exception {
		long end = System.currentTimeMillis() + 30000;
		while (!fx(test::getAsBoolean)) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out waiting for " + what + fx(() -> {
					String shown = "";
					for (Window w : Window.getWindows()) {
						if (w instanceof ExceptionWindow) {
							shown += "\n" + ((ExceptionWindow) w).getMessage() + "\n" + ErrorLog.stackTraceText(((ExceptionWindow) w).getError());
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
			if (w instanceof Stage && w.isShowing() && ((Stage) w).getTitle().endsWith("Add New")) {
				for (Node n : w.getScene().getRoot().lookupAll(".button")) {
					Button b = (Button) n;
					if (text.equals(b.getText()) && b.isVisible() && !b.isDisabled()) {
						return b;
					}
				}
			}
		}
		return null;
	}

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
	void downloadFromALinkIntoTheChosenFolder() throws Exception {
		Path share = Files.createDirectories(dir.resolve("share"));
		Files.writeString(Files.createDirectories(share.resolve("sub")).resolve("b.txt"), "bee");
		Files.writeString(share.resolve("a.txt"), "hello");
		Path dest = Files.createDirectories(dir.resolve("dest"));
		DataMoverSettings.setDownloadDir(dest.toFile());
		Shareable sh = server.addDownload(share);
		int done = fx(() -> main.transferTab.getItemCount());

		fx(() -> DataMoverInstance.handleInvitation("arcio://open/" + sh.token()));
		waitFor("the Download button", () -> dialogButton("Download") != null);
		fx(() -> {
			dialogButton("Download").fire();
			return null;
		});
		waitFor("the completed download", () -> main.transferTab.getItemCount() == done + 1);
		assertEquals(0, (int) fx(() -> main.browseTab.count()));
		assertEquals("hello", Files.readString(dest.resolve("share").resolve("a.txt")));
		assertEquals("bee", Files.readString(dest.resolve("share").resolve("sub").resolve("b.txt")));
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
		try (var files = Files.walk(in)) {
			assertTrue(files.anyMatch(p -> p.getFileName().toString().equals("c.txt")));
		}
	}

	@Test
	void unfinishedHistoryIsRelaunchedAtStartAndResumedWithResumeAll() throws Throwable {
		Path share = Files.createDirectories(dir.resolve("later"));
		Files.writeString(share.resolve("d.txt"), "dee");
		Path dest = Files.createDirectories(dir.resolve("dest2"));
		SharingToken token = SharingToken.parse(server.addDownload(share).token());
		ServerSession session = new ServerSession(token);
		assertTrue(session.logon(null, new ConnectionCallback() {
			public void onSuccess() {
			}

			public void onException(Throwable error) {
			}

			public void onFailure(String message, Throwable error) {
			}
		}));
		ShareManifest manifest = new ShareManifest(
				session.newRequest("asset.shareable.self.describe").execute().getChild("shareable"));
		long finished;
		try (var files = Files.list(DataMoverSettings.getHistoryDir().toPath())) {
			finished = files.filter(p -> p.toString().endsWith(".download") || p.toString().endsWith(".upload")).count();
		}
		TransferHistory.createDownload(token, manifest, null, dest.resolve("later").toString(),
				DownloadConflictResolution.RENAME, manifest.getSizeLimit(), manifest.getUsedSize());
		int before = fx(() -> main.transferTab.getItemCount());

		fx(() -> {
			main.startTaskListener();
			return null;
		});
		waitFor("the relaunched card", () -> main.browseTab.count() == 1);
		assertEquals(before + finished, (long) fx(() -> main.transferTab.getItemCount()));
		fx(() -> {
			TaskListPane.getIndicator().getOnMouseClicked().handle(null);
			return null;
		});
		waitFor("the resumed download", () -> main.browseTab.count() == 0
				&& main.transferTab.getItemCount() == before + finished + 1);
		assertEquals("dee", Files.readString(dest.resolve("later").resolve("d.txt")));
	}
}
