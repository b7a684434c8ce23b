package app.upload;

// A pool of reusable XML writers for request building.

import java.util.concurrent.ConcurrentLinkedQueue;

public class XmlWriterPool {

	private static final ConcurrentLinkedQueue<SettingsWriter> POOL = new ConcurrentLinkedQueue<SettingsWriter>();

	public static SettingsWriter acquire() {
		SettingsWriter w = POOL.poll();
		return w == null ? new SettingsWriter() : w;
	}

	public static void release(SettingsWriter w) {
		if (w != null) {
			w.reset();
			w.setName(null);
			POOL.offer(w);
		}
	}
}
