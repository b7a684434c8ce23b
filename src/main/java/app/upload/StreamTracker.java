/*
 * Keeps a static count of open streams. When enabled, it gives each new stream an id and logs open
 * and close events with call-site details to the "open-streams" channel. Passing newStream or
 * doneWithStream as false changes the count without allocating an id or logging an event.
 */
package app.upload;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Counts open streams and, when enabled, logs every open and close event.
 */
public class StreamTracker {

	private static volatile boolean enabled = false;

	private static AtomicLong streamCounter = new AtomicLong();
	private static int openCount = 0;

	private static Map openStreams = new HashMap();

	private static String formatEvent(String eventType, long streamId, int openCount, Object reference, Object detail) {
		String event =
			eventType + " [" + streamId + "] total=" + openCount + ":"
				+ " key=" + detail + ":\n" + CallSiteInfo.describe();
		return event;
	}


	public synchronized static long open(Object reference, Object detail) {
		return open(reference, detail, true);
	}

	public synchronized static long open(Object reference, Object detail, boolean newStream) {
		// The count changes before the enabled check, so it is kept up to date even while logging
		// is off. Only ids and events depend on enabled.
		++openCount;
		long streamId = 0;
		if (!enabled) {
			// Returns 0 as the id when disabled. Ids from the counter start at 1.
			return 0;
		}
		if (newStream) {
			// Only new streams get a fresh id; with newStream false the id returned is 0.
			streamId = streamCounter.incrementAndGet();
			String eventLog = formatEvent("open", streamId, openCount, reference, detail);
			ChannelLog.log("open-streams", eventLog);
		}
		return streamId;
	}

	public synchronized static void close(long streamId, Object reference, Object detail) {
		close(streamId, reference, detail, true);
	}

	public synchronized static void close(long streamId, Object reference, Object detail, boolean doneWithStream) {
		--openCount;
		if (!enabled) {
			return;
		}
		if (doneWithStream) {
			String eventLog = formatEvent("close", streamId, openCount, reference, detail);
			ChannelLog.log("open-streams", eventLog);
		}
	}

}
