/*
 * Gives each thread an optional TimeZone, falling back to the JVM default, and finds a zone for an
 * offset given in hours.
 */
package app.upload;

import java.util.TimeZone;

public class TimeZoneContext {

	private static ThreadLocal zoneHolder;
	static {
		zoneHolder = new ThreadLocal();
	}

	public static TimeZone getZone() {
		TimeZone zone = (TimeZone) zoneHolder.get();
		if (zone == null) {
			return TimeZone.getDefault();
		}
		return zone;
	}

	public static TimeZone zoneForOffset(float hours) {
		try {
			// Turns hours into milliseconds: 5.5 becomes 19800000. The first ID listed for that
			// raw offset is used.
			int millis = (int) (hours * 3600000F);
			String[] ids = TimeZone.getAvailableIDs(millis);
			if (ids.length == 0) {
				throw new Exception("Invalid timezone offset " + millis);
			} else {
				return TimeZone.getTimeZone(ids[0]);
			}
		} catch (Throwable $ae) {
			// Rethrows the checked Exception for an unknown offset as it is, without wrapping it.
			throw sneakyThrow($ae);
		}
	}

	// rethrows any throwable unchanged without declaring it
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		throw (T) thrown;
	}
}
