/*
 * Exercises DataMoverSettings as process-wide static state. The test clears the private configDir
 * and runs initDefault under a temporary home. It then switches directories with init and checks
 * that each directory reads its own settings.xml and keeps values that were set while it was
 * current.
 */
package app.upload;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** settings.xml is read and written back, and -settings DIR takes effect after the launcher's initDefault. */
class DataMoverSettingsTest {

	@TempDir
	Path tmp;

	@Test
	void settingsAreReadWrittenBackAndSettingsDirIsHonoured() throws Exception {
		// user.home is pointed at the temp directory so the default directory lands there; the
		// finally block restores it for later tests in this JVM.
		String home = System.getProperty("user.home");
		System.setProperty("user.home", tmp.toString());
		try {
			// as at the launcher's start: nothing set up yet
			Field configDir = DataMoverSettings.class.getDeclaredField("configDir");
			configDir.setAccessible(true);
			// Clearing the static field by reflection makes initDefault behave as on a fresh
			// start, even if an earlier test in this JVM already initialised the settings.
			configDir.set(null, null);
			DataMoverSettings.initDefault();
			File defaultDir = DataMoverSettings.getConfigDir();
			assertEquals(DataMoverSettings.getDefaultDir(), defaultDir);

			Path other = Files.createDirectories(tmp.resolve("other"));
			Files.writeString(other.resolve("settings.xml"), "<settings><token>tok-1</token>"
					+ "<software-updates>none</software-updates><upload-start-time>9:05:00</upload-start-time>"
					+ "<rotate-log-size>2</rotate-log-size><watch-interval>1234</watch-interval></settings>");
			// -settings DIR, after initDefault has run
			DataMoverSettings.init(other.toString());
			assertEquals(other.toFile(), DataMoverSettings.getConfigDir());
			assertTrue(new File(other.toFile(), "history").isDirectory());
			assertEquals("tok-1", DataMoverSettings.getToken());
			assertFalse(DataMoverSettings.isSoftwareUpdatesEnabled());
			// The file says 9:05:00; the expected text shows the hour comes back zero-padded.
			assertEquals("09:05:00", DataMoverSettings.getUploadStartTime().toString());
			// rotate-log-size 2 is read as megabytes: 2 × 1024 × 1024 = 2097152 bytes.
			assertEquals(2L * 1024 * 1024, DataMoverSettings.getLogRotateSizeBytes());
			assertEquals(1234L, DataMoverSettings.getWatchInterval());
			File up = Files.createDirectories(tmp.resolve("up")).toFile();
			DataMoverSettings.setUploadDir(up);

			// back in the default directory nothing of the other one shows
			DataMoverSettings.init(defaultDir.getPath());
			// A null token, a null upload directory and enabled updates show that init replaces
			// the earlier directory's values rather than merging them.
			assertNull(DataMoverSettings.getToken());
			assertNull(DataMoverSettings.getUploadDir());
			assertTrue(DataMoverSettings.isSoftwareUpdatesEnabled());

			// and the other directory reads back what was written there
			DataMoverSettings.init(other.toString());
			// Getting up back here shows that setUploadDir saved into the other directory's
			// settings while it was current.
			assertEquals(up, DataMoverSettings.getUploadDir());
			assertEquals("tok-1", DataMoverSettings.getToken());
			assertFalse(DataMoverSettings.isSoftwareUpdatesEnabled());
			assertEquals("09:05:00", DataMoverSettings.getUploadStartTime().toString());
			assertEquals(2L * 1024 * 1024, DataMoverSettings.getLogRotateSizeBytes());
			assertEquals(1234L, DataMoverSettings.getWatchInterval());
		} finally {
			System.setProperty("user.home", home);
		}
	}
}
