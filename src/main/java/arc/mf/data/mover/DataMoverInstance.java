/*
 * Runs the application inside whichever class loader loaded it. show saves the launcher object,
 * stage, parameters and primary flag in static fields and starts the dispatcher and transfer
 * queue. The primary instance then opens the main window; a secondary one passes any launch
 * request to the primary. Invitation URIs, from the first argument or the desktop open-URI
 * handler, go through handleInvitation. relaunchAfterUpdate calls back into the launcher with the
 * saved state, so show must run first.
 */
package arc.mf.data.mover;

import app.upload.RunnableTask;
import app.upload.ErrorLogger;
import app.upload.NonEmptyFilter;
import app.upload.InstanceCallbacks;
import app.upload.ForwardingListener;
import app.upload.ExitTask;
import app.upload.MoverRunnable;
import app.upload.DataMoverLog;
import app.upload.VersionInfo;
import app.upload.MainWindow;
import app.upload.DataMoverSettings;
import app.upload.SingleInstanceWindow;
import app.upload.ExceptionWindow;
import app.upload.TaskQueue;
import app.upload.SharingToken;
import app.upload.InstanceLauncher;
import app.upload.SoftwareUpdater;
import app.upload.TransferEvents;
import app.upload.TransferQueue;
import app.upload.ErrorLog;
import app.upload.Dispatcher;
import app.upload.StringUtil;
import app.upload.ArgumentParser;
import arc.mf.data.mover.token.ExNotAValidSharingToken;
import app.upload.ListUtils;

import java.awt.Desktop;
import java.awt.desktop.OpenURIEvent;
import java.io.IOException;
import java.lang.reflect.Method;
import java.net.URI;
import java.util.List;
import java.util.Timer;

import javafx.application.Application.Parameters;
import javafx.stage.Stage;

public class DataMoverInstance {

	/**
	 * Typed Object because the launcher may come from another class loader, so it is only called
	 * by reflection.
	 */
	private static Object owner;
	public static Stage primaryStage;
	private static Parameters parameters;
	private static boolean primary;

	public static Stage getPrimaryStage() {
		return primaryStage;
	}

	private static boolean isPrimary() {
		return primary;
	}

	public static void logError(String errorMessage, Throwable throwable) {
	}

	public static SharingToken parseToken(String ur) throws ExNotAValidSharingToken {
		return SharingToken.parse(ur);
	}

	private static void handleOpenUri(OpenURIEvent ev) {
		try {
			if (ev == null) {
				return;
			}

			URI uri = ev.getURI();
			if (uri == null) {
				throw new Exception("No invitation URL to proceed");
			}

			String ss = uri.toString();
			if (ss == null) {
				return;
			}

			if (!ss.startsWith("arcio://")) {
				return;
			}
			handleInvitation(ss);
		} catch (Throwable thr) {
			ExceptionWindow.showError(thr);
		}
	}

	/**
	 * Returns false only when the primary instance parses a null token. It returns true in every
	 * other case, including errors shown in the exception window. A secondary instance exits with
	 * status 0 once sendLaunch succeeds, and otherwise shows the single-instance window.
	 */
	public static boolean handleInvitation(String ss) {
		try {
			if (isPrimary()) {
				SharingToken tk = parseToken(StringUtil.lastSegment(ss, '/'));
				if (tk == null) {
					return false;
				}
				TaskQueue.add(new RunnableTask(tk));
			} else {
				boolean sent = InstanceLauncher.sendLaunch(ss);
				if (sent) {
					System.exit(0);
				} else {
					new SingleInstanceWindow().show(getPrimaryStage());
				}
			}
		} catch (Throwable thr) {
			ExceptionWindow.showError(thr);
		}
		return true;
	}

	private static void initialize() throws IOException {

		DataMoverSettings.initDefault();
		Dispatcher.start();
		TransferQueue.start(10, 4);

	}

	/**
	 * The static fields are set before anything else, so the URI handler, handleInvitation and
	 * relaunchAfterUpdate see this call's stage, parameters and primary flag.
	 */
	public void show(Object owner, Stage primaryStage, Parameters parameters, boolean primary) {
		DataMoverInstance.owner = owner;
		DataMoverInstance.primaryStage = primaryStage;
		DataMoverInstance.parameters = parameters;
		DataMoverInstance.primary = primary;
		try {
			ExceptionWindow.setOwner(primaryStage);
			ErrorLog.register(new ErrorLogger(this));
			initialize();
			List<String> args = ArgumentParser.parse(parameters.getRaw(), new NonEmptyFilter(this));

			if (isPrimary()) {
				DataMoverLog.log(3, "Primary instance started: version=" + VersionInfo.getVersion() + ", build-time="
						+ VersionInfo.getBuildDate());
				InstanceLauncher.startListening(new InstanceCallbacks(this));

				MainWindow mainWindow = new MainWindow();
				if (Desktop.isDesktopSupported()) {
					DataMoverLog.log(3, "Java Desktop API is supported");
					if (Desktop.getDesktop().isSupported(Desktop.Action.APP_OPEN_URI)) {
						DataMoverLog.log(3, "Java Desktop APP_OPEN_URI is supported");
						Desktop.getDesktop().setOpenURIHandler(ev -> {
							handleOpenUri(ev);
						});
					} else {
						DataMoverLog.log(2, "Java Desktop APP_OPEN_URI is NOT supported");
					}
				} else {
					DataMoverLog.log(2, "Java Desktop API is NOT supported");

				}
				TransferEvents.addListener(new ForwardingListener(this, mainWindow));
				mainWindow.showStage(primaryStage);
				// When the first argument yields no token, show returns early, so the task
				// listener and the update checks are never started.
				if (ListUtils.notEmpty(args)) {
					if (!handleInvitation(args.get(0))) {
						return;
					}
				}
				mainWindow.startTaskListener();

				if (DataMoverSettings.isSoftwareUpdatesEnabled()) {
					SoftwareUpdater.addListener(mainWindow);
					SoftwareUpdater.checkForUpdates();
					SoftwareUpdater.startChecker();
				}

			} else {
				// A second instance was started.
				if (ListUtils.notEmpty(args)) {
					// We have a launch request
					handleInvitation(args.get(0));
				} else {
					// Ping the primary instance and schedule the exit task.
					if (Desktop.isDesktopSupported() && Desktop.getDesktop().isSupported(Desktop.Action.APP_OPEN_URI)) {
						// The handler is registered before the ping so that an open-URI event
						// arriving before the ExitTask runs, 5000 ms later, is still forwarded to
						// the primary.
						Desktop.getDesktop().setOpenURIHandler(ev -> {
							handleOpenUri(ev);
						});
						InstanceLauncher.sendPing();
						final Timer timer = new Timer();
						timer.schedule(new ExitTask(this), 5000);
					} else {
						new SingleInstanceWindow().show(primaryStage);
					}
				}
			}
		} catch (Throwable thr) {
			ExceptionWindow.showError(thr);
		}
	}

	public static void relaunchAfterUpdate(String version) {
		DataMoverLog.log(3, "Relaunching after update version: " + version);
		try {
			// Boolean.TYPE matches the launcher's primitive boolean parameter. A failure is only
			// logged, leaving the current instance running.
			Method m2 = owner.getClass().getMethod("relaunch",
					new Class<?>[] { Stage.class, Parameters.class, Boolean.TYPE });
			m2.invoke(owner, new Object[] { primaryStage, parameters, primary });
		} catch (Throwable thr) {
			DataMoverLog.log(3, "Relaunching after update to version " + version + " failed:", thr);
		}
	}

	public static void bringToFront() {
		TaskQueue.add(new MoverRunnable());
	}

}
