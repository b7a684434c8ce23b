package app.upload;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

import javafx.application.Platform;
import javafx.scene.control.Label;
import javafx.stage.Stage;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The desktop program's main window, under Xvfb. */
class MainWindowTest {

	@BeforeAll
	static void startFx() {
		try {
			Platform.startup(() -> {
			});
		} catch (IllegalStateException alreadyStarted) {
		}
		Platform.setImplicitExit(false);
	}

	static <T> T onFx(Callable<T> c) throws Exception {
		FutureTask<T> task = new FutureTask<>(c);
		Platform.runLater(task);
		return task.get(20, TimeUnit.SECONDS);
	}

	@Test
	void mainWindowShowsBothTabs(@TempDir Path dir) throws Exception {
		DataMoverSettings.init(dir.toString());
		MainWindow w = onFx(() -> {
			MainWindow mw = new MainWindow();
			mw.showStage(new Stage());
			mw.startTaskListener();
			return mw;
		});
		onFx(() -> {
			Stage stage = (Stage) w.contentPane.getScene().getWindow();
			assertTrue(stage.isShowing());
			assertEquals(MainWindow.APP_TITLE, stage.getTitle());
			assertSame(w.browseTab, w.contentPane.getChildren().get(0));
			assertEquals(0, w.browseTab.count());
			assertTrue(w.browseTab.lookupAll(".label").stream()
					.anyMatch(n -> "No tasks in progress".equals(((Label) n).getText())));
			w.navBar.showCompleted();
			assertSame(w.transferTab, w.contentPane.getChildren().get(0));
			w.navBar.showTasks();
			assertSame(w.browseTab, w.contentPane.getChildren().get(0));
			stage.hide();
			return null;
		});
	}
}
