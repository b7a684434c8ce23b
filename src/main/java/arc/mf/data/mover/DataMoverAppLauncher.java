/*
 * Entry point that loads the default settings, then runs the command-line app when the arguments
 * hold its options and the JavaFX DataMoverApp otherwise. When an update jar is installed, the
 * command-line class is loaded from that jar and its static execute is called by reflection. Any
 * start-up failure is printed to stderr and ends the process with status 1.
 */
package arc.mf.data.mover;

import app.upload.ErrorLog;
import app.upload.DataMoverSettings;
import app.upload.JarFileClassLoader;
import app.upload.SoftwareUpdater;
import arc.mf.data.mover.cmdline.DataMoverCommandLineApp;

import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import javafx.application.Application;

public class DataMoverAppLauncher {

	public static void main(String[] args) {
		try {
			DataMoverSettings.initDefault();
			if (DataMoverCommandLineApp.hasOptions(args)) {
				runCommandLine(args);
			} else {
				Application.launch(DataMoverApp.class, args);
			}
		} catch (Throwable thr) {
			System.err.println("DataMover: Cannot start: \n" + ErrorLog.format(thr));
			System.exit(1);
		}

	}

	private static void runCommandLine(String[] args) throws Throwable {

		File file = SoftwareUpdater.getInstalledFile();
		if (file == null) {
			// No installed update: run the classes already loaded
			DataMoverCommandLineApp.execute(args);
		} else {
			runCommandLineFrom(file, args);
		}
	}

	private static void runCommandLineFrom(File file, String[] args) throws ClassNotFoundException,
			IllegalAccessException, InstantiationException, NoSuchMethodException, InvocationTargetException {

		JarFileClassLoader cl = new JarFileClassLoader(file);
		Class<?> cls = cl.loadClass("arc.mf.data.mover.cmdline.DataMoverCommandLineApp");
		// The instance is made but not kept; execute is then invoked with a null target, as a
		// static method.
		cls.getConstructor().newInstance();
		Method method = cls.getDeclaredMethod("execute", new Class<?>[] { String[].class });
		// The String[] is wrapped in Object[] so it reaches execute as its single argument rather
		// than being spread as varargs.
		method.invoke(null, new Object[] { args });
	}

}
