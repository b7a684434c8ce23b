package app.upload;

import java.io.IOException;

/**
 * Points the data mover log at the settings directory that DataMoverSettings has just set up.
 */
public class LogSetup {

	/**
	 * A log opened before (in another settings directory) is closed; the next line opens the log
	 * files of the current one.
	 */
	public static void init(AppInfo app) {
		try {
			DataMoverLog.reset();
		} catch (IOException e) {
			System.err.println("Cannot close the previous log: " + ErrorLog.describe(e));
		}
	}
}
