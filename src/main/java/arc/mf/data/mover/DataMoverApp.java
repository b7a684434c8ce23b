package arc.mf.data.mover;

import app.upload.DataMoverSettings;
import app.upload.ExceptionWindow;
import app.upload.JarFileClassLoader;
import app.upload.SoftwareUpdater;
import app.upload.EnvironmentCheck;
import arc.lock.LockFile;

import java.awt.Desktop;
import java.io.File;
import java.lang.reflect.Method;

import javafx.application.Application;
import javafx.stage.Stage;
import javafx.stage.WindowEvent;

/**
 * JavaFX entry point. It runs DataMoverInstance either from the classes already loaded or from an
 * installed update jar.
 */
public class DataMoverApp extends Application {

	private static LockFile instanceLock;
	private static DataMoverApp instance;
	private static DataMoverInstance activeInstance;

	private static boolean hasLock() {
		if (instanceLock == null) {
			return false;
		}
		return true;
	}

	public void start(Stage stage) {
		instance = this;
		Parameters parameters = getParameters();
		try {
			// hasLock() is true only if this returned non-null, and that result is passed on as
			// the instance's primary flag. Closing the stage releases the lock.
			instanceLock = DataMoverSettings.acquireLock();
			stage.setOnCloseRequest((WindowEvent t) -> {
				releaseLock();
			});

			File file = SoftwareUpdater.getInstalledFile();
			if (file == null) {
				// No installed update: run the classes already loaded
				activeInstance = new DataMoverInstance();
				activeInstance.show(this, stage, parameters, hasLock());
			} else {
				loadAndShow(file, stage, parameters, hasLock());
			}

		} catch (Throwable e) {
			ExceptionWindow.showError(e);
		}
	}

	public void relaunch(Stage stage, Parameters params, boolean hasLock) {
		relaunch(SoftwareUpdater.findInstalledFile(true), stage, params, hasLock);
	}

	public void relaunch(File file, Stage stage, Parameters params, boolean hasLock) {
		loadAndShow(file, stage, params, hasLock);
	}

	/**
	 * show is found by reflection with an Object owner parameter, so a class from another loader
	 * can call back. A failure here is printed and shown in the error window.
	 */
	private void loadAndShow(File file, Stage stage, Parameters parameters, boolean hasLock) {
		try {
			JarFileClassLoader cl = new JarFileClassLoader(file);
			Class<?> cls = cl.loadClass("arc.mf.data.mover.DataMoverInstance");
			Object obj = cls.getConstructor((Class<?>[]) null).newInstance();
			Method method = cls.getMethod("show", Object.class, Stage.class, Parameters.class, boolean.class);
			method.invoke(obj, this, stage, parameters, hasLock);
		} catch (Throwable e) {
			e.printStackTrace();
			ExceptionWindow.showError(e);
		}
	}

	/**
	 * Release errors are ignored; the field is cleared, so a second call does nothing.
	 */
	private static void releaseLock() {
		if (instanceLock != null) {
			try {
				instanceLock.release();
			} catch (Throwable thr) {
			}
			instanceLock = null;
		}
	}

	public static boolean canUseDesktop() {
		if (!Desktop.isDesktopSupported()) {
			return false;
		}
		if (EnvironmentCheck.isHeadless()) {
			return false;
		}
		return true;
	}

	/**
	 * Checked exceptions from Desktop.open escape without being declared.
	 */
	public static void openFile(File file) {
		try {
			Desktop.getDesktop().open(file);
		} catch (Throwable thr) {
			throw sneakyThrow(thr);
		}
	}

	/**
	 * Opens the file on a thread of its own, since Desktop.open called on the JavaFX thread does
	 * not return. Any failure to open it, including missing desktop support, is swallowed.
	 */
	public static void openFileInBackground(File file) {
		new Thread(() -> {
			try {
				openFile(file);
			} catch (Throwable thr) {
				// ignored
			}
		}).start();
	}

	// Rethrows a checked exception without declaring it
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thr) throws T {
		throw (T) thr;
	}

}
