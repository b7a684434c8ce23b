package app.upload;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

/** The upload start time (a time of day) has passed only when the whole time of day is later. */
class VersionTest {

	@Test
	void startTimeLaterAndEarlierInTheDay() {
		Version start = Version.parse("09:45:30");
		assertTrue(Version.parse("10:05:00").isNewerThan(start));
		assertTrue(Version.parse("09:50:10").isNewerThan(start));
		assertFalse(Version.parse("09:45:30").isNewerThan(start));
		assertFalse(Version.parse("09:30:50").isNewerThan(start));
		assertFalse(Version.parse("08:59:59").isNewerThan(start));
	}
}
