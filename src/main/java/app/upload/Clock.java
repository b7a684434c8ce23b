/*
 * Gives the app its time readings: wall-clock time comes from a shared static TimeSource (a
 * SystemTimeSource by default), and monotonic time comes from System.nanoTime.
 */
package app.upload;

import java.lang.management.ManagementFactory;
import java.lang.management.RuntimeMXBean;
import java.util.Calendar;
import java.util.Date;

/**
 * Wraps the shared time source.
 */
public class Clock {

	private static TimeSource timeSource = new SystemTimeSource();
	private static RuntimeMXBean runtimeMxBean = ManagementFactory.getRuntimeMXBean();

	// ------------------------------------------------------------------------
	// Time source
	public static Date now() {
		return new Date(millis());
	}

	// ------------------------------------------------------------------------
	public static long millis() {
		return timeSource.now();
	}

	// ------------------------------------------------------------------------
	/**
	 * Returns the current time of day
	 */
	public static Version timeOfDay() {
		// The current millis are split into local hour, minute and second using the default time
		// zone, so 14:05:09 becomes Version(14, 5, 9).
		Calendar cal = Calendar.getInstance();
		cal.setTimeInMillis(Clock.millis());
		int hour = cal.get(Calendar.HOUR_OF_DAY);
		int minute = cal.get(Calendar.MINUTE);
		int second = cal.get(Calendar.SECOND);
		return new Version(hour, minute, second);
	}

	// ------------------------------------------------------------------------
	/**
	 * Returns monotonic system time
	 */
	public static long monotonicMillis() {
		// Nanoseconds are divided by one million to give milliseconds; only differences between
		// two readings mean anything, not the absolute value.
		return System.nanoTime() / 1000000L;
	}

	// ------------------------------------------------------------------------
	public static long elapsedSince(long start) {
		// The start value must come from monotonicMillis, not millis, or the difference mixes two
		// unrelated time bases.
		return monotonicMillis() - start;
	}

	// ------------------------------------------------------------------------
	public static long nanoTime() {
		return System.nanoTime();
	}

}
