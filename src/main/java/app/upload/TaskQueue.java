package app.upload;

import javafx.application.Platform;

/**
 * Runs work on the JavaFX thread: at once when called there, otherwise posted with runLater.
 */
public class TaskQueue {

	public static void add(Runnable task) {
		if (Platform.isFxApplicationThread()) {
			task.run();
		} else {
			Platform.runLater(task);
		}
	}
}
