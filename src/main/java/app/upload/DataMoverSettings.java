/*
 * Holds the application's settings in static fields. init builds the directory tree under the
 * config dir, reads settings.xml over the defaults, starts logging and writes the file back. Each
 * setter saves the whole file at once, and the getters supply fallbacks for values that are unset.
 * Most accessors depend on configDir, so init or initDefault has to run first.
 */
package app.upload;

import arc.lock.LockFile;
import arc.mf.data.mover.config.SoftwareUpdateSelection;
import arc.xml.XmlDoc;

import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.nio.charset.Charset;

public class DataMoverSettings {

	private static final Charset CHARSET = Charset.forName("UTF-8");
	// Application directories
	public static String ROOT_DIR_NAME = ".ExampleVendor";
	public static String APP_DIR_NAME = "DataMover";
	public static String HISTORY_DIR_NAME = "history";
	public static String SUBSET_DIR_NAME = "subset";
	public static String UPDATES_DIR_NAME = "updates";
	public static String TMP_DIR_NAME = "tmp";
	public static String LOGS_DIR_NAME = "logs";

	/**
	 * These keys are the XML element names, used both when settings.xml is written and when it is
	 * read.
	 */
	public static String DICTIONARY_SIZE_KEY = "dictionary-size";
	public static String DICTIONARY_ENTRIES_SHOWN_KEY = "dictionary-entries-shown-in-combobox";

	public static String ADD_NEW_SHAREABLE_HEIGHT_KEY = "add-new-shareable-window-height";
	public static String ADD_NEW_SHAREABLE_WIDTH_KEY = "add-new-shareable-window-width";
	public static String AUTO_RESTART_KEY = "auto-restart";
	public static String QUIESCENT_PERIOD_KEY = "quiescent-period";
	public static String WATCH_INTERVAL_KEY = "watch-interval";

	// Root of all application data
	private static File configDir;
	private static File downloadDir;
	private static File uploadDir;
	private static String token;
	/**
	 * Starts as the default selection and is replaced only when the file holds a software-updates
	 * value or the old disabled flag.
	 */
	private static SoftwareUpdateSelection softwareUpdates = SoftwareUpdateSelection.defaultSelection();
	/**
	 * These are volatile, so a pause or start time set on one thread is seen by readers on other
	 * threads.
	 */
	private static volatile Version uploadStartTime;
	private static volatile boolean paused;
	private static boolean allowSendPathContext;
	/**
	 * A value of 0 means unset; the getters then return defaultDictionarySize.
	 */
	private static int dictionarySize;
	private static int dictionaryEntriesShown;
	private static int defaultDictionarySize = 10;
	/**
	 * Sizes in pixels; 0 means unset, and the getters then return the caller's default.
	 */
	private static double addNewShareableWindowHeight;
	private static double addNewShareableWindowWidth;
	private static boolean autoRestart;
	/**
	 * Stays 0 when no settings file exists; loadSettings sets it to the file value or 60000.
	 */
	private static long quiescentPeriod;
	/**
	 * Interval in milliseconds; 5000 is used unless the file sets another value.
	 */
	private static long watchInterval = 5000L;

	/// <summary>
	/// The maximum size of the logfile in megabytes
	/// </summary>
	private static volatile long logRotateSize = 10;  // Rotate log logger @ 10 megabytes

	/**
	 * With user.home set to /home/u, this returns /home/u/.ExampleVendor/DataMover.
	 */
	public static File getDefaultDir() {
		String home = System.getProperty("user.home");
		return new File(home + File.separator + ROOT_DIR_NAME + File.separator + APP_DIR_NAME);
	}

	// ------------------------------------------------------------------------
	public static void initDefault() throws IOException {
		// Passes null, so init uses getDefaultDir.
		init((String) null);
	}

	// ------------------------------------------------------------------------
	// Normal initialization
	// if path is null will use the default location
	public static void init(String path) throws IOException {
		// The first call takes effect, and so does a later call with another directory (-settings
		// after initDefault), which starts again from the defaults. A null path keeps the first.
		File dir = path == null ? getDefaultDir() : new File(path);
		// Paths are compared as absolute files, so a relative and an absolute spelling of the same
		// directory count as equal. For example, initDefault followed by init("/tmp/x") resets and
		// reloads, while a later init(null) changes nothing.
		if (configDir != null && path != null && !dir.getAbsoluteFile().equals(configDir.getAbsoluteFile())) {
			configDir = null;
			resetSettings();
		}
		// configDir must be set before the ensure calls, which resolve paths against it.
		// loadSettings runs after initDownloadDir so a saved download-directory replaces the
		// Downloads default. If ensureDirectory throws, configDir stays null and a later init
		// tries again.
		if (configDir == null) {

			// Create the application directory structure
			configDir = ensureDirectory(dir);
			ensureHistoryDir();
			ensureSubsetDir();
			initDownloadDir();

			loadSettings();
			initLogging();
		}
	}

	// ------------------------------------------------------------------------
	// The values before any settings file is loaded
	private static void resetSettings() {
		// Puts every persisted field back to its initial value so that settings from the previous
		// directory don't leak into the new one.
		downloadDir = uploadDir = null;
		token = null;
		softwareUpdates = SoftwareUpdateSelection.defaultSelection();
		uploadStartTime = null;
		allowSendPathContext = autoRestart = false;
		dictionarySize = dictionaryEntriesShown = 0;
		addNewShareableWindowHeight = addNewShareableWindowWidth = 0;
		quiescentPeriod = 0;
		watchInterval = 5000L;
		logRotateSize = 10;
	}

	// ------------------------------------------------------------------------
	private static File ensureDirectory(File dir) throws IOException {
		// mkdirs also creates missing parent directories; if it fails, an IOException naming the
		// absolute path ends init.
		if (!dir.exists()) {
			if (!dir.mkdirs()) {
				throw new IOException("Cannot create configuration directory: " + dir.getAbsolutePath());
			}
		}
		return dir;
	}

	// ------------------------------------------------------------------------
	public static File getDownloadsDir() {
		// Default to user's Downloads folder
		String home = System.getProperty("user.home");
		// Returns home/Downloads only when that folder exists, otherwise null; callers must handle
		// null.
		File downloadsDir = new File(home, "Downloads");
		if (downloadsDir.exists()) {
			return downloadsDir;
		}
		return null; // Return null if no default directory exists
	}

	// ------------------------------------------------------------------------
	private static void initDownloadDir() {
		// Sets the default first; loadSettings may overwrite it with a saved directory that still
		// exists.
		downloadDir = getDownloadsDir();
	}

	// ------------------------------------------------------------------------
	public static File getConfigDir() {
		return configDir;
	}

	// ------------------------------------------------------------------------
	public static File resolveConfigFile(String path) {
		// Before init, configDir is null, and java.io.File then resolves the path against the
		// working directory.
		return new File(configDir, path);
	}

	// ------------------------------------------------------------------------
	public static File getHistoryDir() {
		return resolveConfigFile(HISTORY_DIR_NAME);
	}

	// ------------------------------------------------------------------------
	public static File getSubsetDir() {
		return resolveConfigFile(SUBSET_DIR_NAME);
	}

	// ------------------------------------------------------------------------
	private static void ensureHistoryDir() {
		// Creates the history directory and any missing parents under the config dir.
		File dir = getHistoryDir();

		dir.mkdirs();
	}

	// ------------------------------------------------------------------------
	private static void ensureSubsetDir() {
		File dir = getSubsetDir();
		dir.mkdirs();
	}

	// ------------------------------------------------------------------------
	public static File getUpdatesDir() {
		// The path is only resolved here; init does not create this directory.
		return resolveConfigFile(UPDATES_DIR_NAME);
	}

	// ------------------------------------------------------------------------
	public static File getPortFile() {
		return new File(getConfigDir(), "port");
	}

	// ------------------------------------------------------------------------
	public static LockFile acquireLock() throws LockFile.ExAlreadyLocked, IOException {

		// Returns the held lock when tryLock succeeds and null otherwise, so callers must check
		// for null and keep the returned lock for as long as they need it.
		LockFile lock = new LockFile(new File(getConfigDir(), "lock"));

		if (lock.tryLock()) {
			return lock;
		} else {
			return null;
		}
	}

	// ------------------------------------------------------------------------
	public static File getDownloadDir() {
		// A stored directory is used only while it still exists; otherwise this falls back to
		// home/Downloads, which may be null.
		if (downloadDir != null && downloadDir.exists()) {
			// User-specified directory
			return downloadDir;
		} else {
			// Fallback to default downloads directory
			return getDownloadsDir();
		}
	}

	// ------------------------------------------------------------------------
	public static void setDownloadDir(File dir) {
		// The whole settings file is written at once; a null directory is left out of the file.
		downloadDir = dir;
		saveSettings();
	}

	// ------------------------------------------------------------------------
	public static File getUploadDir() {
		return uploadDir;
	}

	// ------------------------------------------------------------------------
	public static void setUploadDir(File uploadDir) {
		// Saves the whole settings file at once; a null directory is not written.
		DataMoverSettings.uploadDir = uploadDir;
		saveSettings();
	}

	// ------------------------------------------------------------------------
	public static String getToken() {
		return token;
	}

	// ------------------------------------------------------------------------
	public static SoftwareUpdateSelection getSoftwareUpdates() {
		// Never returns null, so callers can compare the result directly.
		if (softwareUpdates == null) {
			return SoftwareUpdateSelection.defaultSelection();
		} else {
			return softwareUpdates;
		}
	}

	// ------------------------------------------------------------------------
	public static boolean isSoftwareUpdatesEnabled() {
		// Only the NONE selection counts as disabled; every other selection enables updates.
		if (getSoftwareUpdates().equals(SoftwareUpdateSelection.NONE)) {
			return false;
		}
		return true;
	}

	// ------------------------------------------------------------------------
	public static Version getUploadStartTime() {
		// If paused, return null
		if (paused) {
			return null;
		}

		// Return start time
		return uploadStartTime;
	}

	// ------------------------------------------------------------------------
	public static boolean isAllowSendPathContext() {
		return allowSendPathContext;
	}

	// ------------------------------------------------------------------------
	public static void setPaused(boolean flag) {
		// paused lives only in memory; saveSettings does not write it, so every start begins
		// unpaused.
		paused = flag;
	}

	// ------------------------------------------------------------------------
	public static int getDictionarySize() {
		// Example: a stored 0 returns 10, and a stored 25 returns 25.
		return dictionarySize > 0 ? dictionarySize : defaultDictionarySize;
	}

	// ------------------------------------------------------------------------
	public static int getDictionaryEntriesShown() {
		// Falls back to the same default of 10 as the dictionary size.
		return dictionaryEntriesShown > 0 ? dictionaryEntriesShown : defaultDictionarySize;
	}

	// ------------------------------------------------------------------------
	public static double getAddNewShareableWindowWidth(double defaultValue) {
		// Nothing shown sets this value, so it comes only from the file;
		// getAddNewShareableWindowWidth(800) returns 800 until a positive width is loaded.
		return addNewShareableWindowWidth > 0 ? addNewShareableWindowWidth : defaultValue;
	}

	// ------------------------------------------------------------------------
	public static double getAddNewShareableWindowHeight(double defaultValue) {
		return addNewShareableWindowHeight > 0 ? addNewShareableWindowHeight : defaultValue;
	}

	// ------------------------------------------------------------------------
	public static boolean isAutoRestart() {
		return autoRestart;
	}

	// ------------------------------------------------------------------------
	public static long getQuiescentPeriod() {
		// 0 before any settings file has been loaded; otherwise the file value or 60000 ms.
		return quiescentPeriod;
	}

	// ------------------------------------------------------------------------
	public static long getWatchInterval() {
		return watchInterval;
	}

	// ------------------------------------------------------------------------
	private static File getSettingsFile() {
		// Both saveSettings and loadSettings use this one file inside the config dir.
		return new File(configDir, "settings.xml");
	}

	// ------------------------------------------------------------------------
	// Save settings to disk
	private static void saveSettings() {
		// Builds a settings root element and writes optional values only when they are set, so the
		// defaults in loadSettings apply to anything missing. Any failure, including a null
		// configDir, is logged and not thrown, so setters never fail.
		try {
			SettingsWriter sw = new SettingsWriter();

			sw.push("settings");

			if (token != null)
				sw.add("token", token);
			if (downloadDir != null)
				sw.add("download-directory", downloadDir.getPath());
			if (uploadDir != null)
				sw.add("upload-directory", uploadDir.getPath());
			if (softwareUpdates != null)
				sw.add("software-updates", softwareUpdates.toString());
			if (uploadStartTime != null)
				sw.add("upload-start-time", uploadStartTime.toString());
			// 10 is the default that loadSettings falls back to, so leaving it out reads back as
			// the same value.
			if (logRotateSize != 10)
				sw.add("rotate-log-size", logRotateSize);
			if (allowSendPathContext)
				sw.addBoolean("allow-send-path-context", true);

			if (dictionarySize > 0) {
				sw.add(DICTIONARY_SIZE_KEY, dictionarySize);
			}

			if (dictionaryEntriesShown > 0) {
				sw.add(DICTIONARY_ENTRIES_SHOWN_KEY, dictionaryEntriesShown);
			}

			if (addNewShareableWindowHeight > 0) {
				sw.add(ADD_NEW_SHAREABLE_HEIGHT_KEY, addNewShareableWindowHeight);
			}
			if (addNewShareableWindowWidth > 0) {
				sw.add(ADD_NEW_SHAREABLE_WIDTH_KEY, addNewShareableWindowWidth);
			}

			// Written every time, even when false, unlike the other flags.
			sw.addBoolean(AUTO_RESTART_KEY, autoRestart);

			if (quiescentPeriod > 0) {
				sw.add(QUIESCENT_PERIOD_KEY, quiescentPeriod);
			}

			if (watchInterval > 0) {
				sw.add(WATCH_INTERVAL_KEY, watchInterval);
			}

			sw.pop();

			// The file is overwritten in full each time, UTF-8 encoded to match the reader.
			File file = getSettingsFile();

			// Write settings to file
			FileOutputStream fos = new FileOutputStream(file);
			try {
				fos.write(sw.document().getBytes(CHARSET));
			} finally {
				fos.close();
			}
		} catch (Throwable ex) {
			ErrorLog.log("Unable to save settings", ex);
		}
	}

	// ------------------------------------------------------------------------
	// Restore settings from disk
	private static void loadSettings() {
		File settingsFile = getSettingsFile();
		// With no file, every field keeps its initialized value. quiescentPeriod stays 0 rather
		// than its file default.
		if (!settingsFile.exists()) {
			return;
		}

		try {
			// Reads as UTF-8, matching the encoding saveSettings writes.
			FileReader reader = new FileReader(settingsFile, CHARSET);
			try {
				XmlDoc xml = new XmlDoc();
				// The code treats a null value as a missing element.
				XmlElement se = xml.parse(reader);

				// Restore settings
				token = se.value("token");

				// Saved directories are applied only if they still exist; otherwise the download
				// dir keeps its Downloads default and the upload dir stays null.
				String downloadPath = se.value("download-directory");
				if (downloadPath != null) {
					File dir = new File(downloadPath);
					if (dir.exists()) {
						downloadDir = dir;
					}
				}
				String uploadPath = se.value("upload-directory");
				if (uploadPath != null) {
					File dir = new File(uploadPath);
					if (dir.exists()) {
						uploadDir = dir;
					}
				}

				// When software-updates is absent, a true software-update-disabled flag selects
				// NONE; otherwise the current selection is kept.
				String tmp = se.value("software-updates");
				if (tmp == null) {
					// fall back to the software-update-disabled flag
					if (se.booleanValue("software-update-disabled", false)) {
						softwareUpdates = SoftwareUpdateSelection.NONE;
					}
				} else {
					softwareUpdates = SoftwareUpdateSelection.selection(tmp);
				}
				uploadStartTime = Version.parse(se.value("upload-start-time"));
				logRotateSize = se.longValue("rotate-log-size", 10L);
				allowSendPathContext = se.booleanValue("allow-send-path-context", false);

				// Dictionary size
				if (se.elementExists(DICTIONARY_SIZE_KEY)) {
					// A stored value of zero or less becomes 10: -3 gives 10, and 25 gives 25. A
					// missing element leaves 0, for which the getter also returns 10.
					dictionarySize = (se.intValue(DICTIONARY_SIZE_KEY, defaultDictionarySize) > 0)
							? se.intValue(DICTIONARY_SIZE_KEY) : defaultDictionarySize;
				}

				// max number of dictionary entries shown in the drop down
				// combobox
				if (se.elementExists(DICTIONARY_ENTRIES_SHOWN_KEY)) {
					dictionaryEntriesShown = (se.intValue(DICTIONARY_ENTRIES_SHOWN_KEY, defaultDictionarySize) > 0)
							? se.intValue(DICTIONARY_ENTRIES_SHOWN_KEY) : defaultDictionarySize;

				}

				// The 0.0 defaults mean unset, so the window getters fall back to their callers'
				// defaults.
				addNewShareableWindowHeight = se.doubleValue(ADD_NEW_SHAREABLE_HEIGHT_KEY, 0.0);
				addNewShareableWindowWidth = se.doubleValue(ADD_NEW_SHAREABLE_WIDTH_KEY, 0.0);
				autoRestart = se.booleanValue(AUTO_RESTART_KEY, false);
				// Applies 60000 ms only when the key is missing from an existing file.
				quiescentPeriod = se.longValue(QUIESCENT_PERIOD_KEY, 60000L);
				watchInterval = se.longValue(WATCH_INTERVAL_KEY, 5000L);
			} finally {
				// On any read or parse error the error is logged; fields assigned before the
				// failure keep their new values and the rest keep their previous values.
				reader.close();
			}
		} catch (Throwable ex) {
			ErrorLog.log("Unable to restore settings", ex);
		}
	}

	// ------------------------------------------------------------------------
	// Initialize logging
	private static void initLogging() {
		// Runs after loadSettings, so saving here writes the loaded values back, and creates the
		// file on the first run. Saving before loading would replace the stored file with
		// defaults.
		LogSetup.init(AppInfo.getInstance());
		DataMoverSettings.saveSettings();
	}

	// ------------------------------------------------------------------------
	public static File getTmpDir() {
		// The path is only resolved here; init does not create this directory.
		return resolveConfigFile(TMP_DIR_NAME);
	}

	// ------------------------------------------------------------------------
	/**
	 * Returns the log rotate size in bytes
	 */
	public static long getLogRotateSizeBytes() {
		// Converts megabytes to bytes with long arithmetic, so 10 becomes 10 × 1024 × 1024 =
		// 10485760.
		return logRotateSize * 1024 * 1024;
	}
}
