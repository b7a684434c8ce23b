package arc.lock;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.channels.FileChannel;
import java.nio.channels.FileLock;
import java.nio.channels.OverlappingFileLockException;
import java.util.HashSet;
import java.util.Set;

/**
 * An operating-system lock on a file, held until release() or the end of the process.
 */
public class LockFile {

	/**
	 * Thrown when the file is locked by another holder.
	 */
	public static class ExAlreadyLocked extends Exception {
		public ExAlreadyLocked(File file) {
			super("Already locked: " + file.getAbsolutePath());
		}
	}

	// Held locks stay reachable here, so a lock that the caller drops is not closed by the
	// collector, and a second tryLock in this process sees the first.
	private static final Set<LockFile> HELD = new HashSet<LockFile>();

	private final File file;
	private FileChannel channel;
	private FileLock lock;

	public LockFile(File file) {
		this.file = file.getAbsoluteFile();
	}

	/**
	 * Returns false when this or another process holds the lock. A file left behind by a process
	 * that has ended is not locked.
	 */
	public boolean tryLock() throws IOException {
		synchronized (HELD) {
			if (lock != null) {
				return true;
			}
			for (LockFile held : HELD) {
				if (held.file.equals(file)) {
					return false;
				}
			}
			FileChannel ch = new RandomAccessFile(file, "rw").getChannel();
			FileLock l;
			try {
				l = ch.tryLock();
			} catch (OverlappingFileLockException e) {
				l = null;
			} catch (IOException e) {
				ch.close();
				throw e;
			}
			if (l == null) {
				ch.close();
				return false;
			}
			channel = ch;
			lock = l;
			HELD.add(this);
			return true;
		}
	}

	public void release() throws IOException {
		synchronized (HELD) {
			if (lock != null) {
				HELD.remove(this);
				try {
					lock.release();
				} finally {
					channel.close();
					lock = null;
					channel = null;
				}
			}
		}
	}
}
