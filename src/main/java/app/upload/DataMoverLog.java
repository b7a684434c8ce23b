package app.upload;

import java.io.File;
import java.io.IOException;

/**
 * Log for the data mover, written to a pair of rolling log files. Falls back to
 * standard output when the log cannot be written.
 */
public class DataMoverLog {

	private static Logger2 logger;
	private static RollingFileOutputStream stream;

	/**
	 * Created once under the class lock. If creation throws, logger stays null and the next call
	 * tries again.
	 */
	public synchronized static Logger2 getLogger() throws IOException {
		if (logger == null) {
			File logdir = DataMoverSettings.resolveConfigFile (DataMoverSettings.LOGS_DIR_NAME);
			// The result of mkdirs is ignored. An unusable directory surfaces when the log stream
			// is opened.
			logdir.mkdirs ();
			File logFile1 = new File (logdir, "data-mover.1.log");
			File logFile2 = new File (logdir, "data-mover.2.log");
			RollingFileOutputStream os = new RollingFileOutputStream (logFile1, logFile2, DataMoverSettings.getLogRotateSizeBytes ());
			logger = new Logger2 ("data-mover", os);
			stream = os;
		}
		return (logger);
	}

	/**
	 * Closes the open log, so the next line opens the log files of the current settings directory.
	 */
	synchronized static void reset() throws IOException {
		if (logger != null) {
			logger = null;
			stream.close();
		}
	}

	/**
	 * Logs the specified message at the specified level.
     * @param level the log level, chosen from the constants declared in {@link Logger2}.
     * @param message the message.
	 */
	public static void log (int level, String message) {
		try {
			getLogger().emit (level, message);
		} catch (Throwable e) {
			System.out.println (Logger2.formatLine (level, "data-mover", message));
		}
	}

	/**
	 * Logs the specified message at the specified level and logs the specified exception.
     * @param level the log level, chosen from the constants declared in {@link Logger2}.
     * @param message the message.
     * @param exception the exception, may be <code>null</code>.
	 */
	public static void log (int level, String message, Throwable exception) {
		try {
			getLogger().log (level, message, exception);
		} catch (Throwable e) {
			System.out.println (Logger2.formatLine (level, "data-mover", message + "\n" + ErrorLog.format(exception)));
		}
	}

}
