/*
 * Hands out SettingsWriter instances, reusing ones returned through release and creating a new one
 * when the shared queue is empty.
 */
package app.upload;

import java.util.concurrent.ConcurrentLinkedQueue;

/**
 * A pool of reusable XML writers for request building.
 */
public class XmlWriterPool {

	private static final ConcurrentLinkedQueue<SettingsWriter> POOL = new ConcurrentLinkedQueue<SettingsWriter>();

	public static SettingsWriter acquire() {
		SettingsWriter w = POOL.poll();
		return w == null ? new SettingsWriter() : w;
	}

	public static void release(SettingsWriter w) {
		if (w != null) {
			// Reset and unnamed before going back to the queue, so a later acquire does not
			// inherit the previous caller's name.
			w.reset();
			w.setName(null);
			POOL.offer(w);
		}
	}
}
