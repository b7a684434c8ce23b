/*
 * Writes to one of two files, counts the bytes written to the current one, and switches to the
 * other file once the count reaches maxBytes. The limit is checked only in flush, so a file can
 * pass the limit by whatever was written since the last flush. On construction it continues the
 * more recently modified file by appending. Each switch tells a RolloverHandler, registered under
 * the base name or the default one, then truncates and opens the other file. Opens and closes are
 * reported to StreamTracker.
 */
package app.upload;

import java.io.FileOutputStream;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Writes to one of two files and switches to the other one, truncating it,
 * once the size limit has been reached.
 */
public class RollingFileOutputStream extends java.io.OutputStream {

	private java.io.OutputStream out;
	private String baseName;
	/**
	 * The id returned by StreamTracker.open, passed back when closing.
	 */
	private long streamId;
	private java.io.File primaryFile;
	private java.io.File secondaryFile;

	private long maxBytes;
	/**
	 * Starts at the size the continued file already has, so the limit counts earlier contents too.
	 * A 900-byte file with maxBytes 1000 switches after 100 more bytes and a flush.
	 */
	private long bytesWritten;
	private java.io.File currentFile;


	public RollingFileOutputStream(String baseName, java.io.File file0, java.io.File file1, long maxBytes) throws java.io.IOException {
		this.baseName = baseName;
		primaryFile = file0;
		secondaryFile = file1;
		this.maxBytes = maxBytes;
		out = null;
		openCurrentFile();
	}
	public RollingFileOutputStream(java.io.File file0, java.io.File file1, long maxBytes) throws java.io.IOException {
		this(null, file0, file1, maxBytes);
	}

	@Override
	public void close() throws java.io.IOException {
		StreamTracker.close(streamId, this, currentFile);
		out.close();
	}
	@Override
	public synchronized void flush() throws java.io.IOException {
		out.flush();
		// Checked after flushing, so all content is written before the file is closed and given to
		// the rollover handler.
		if (bytesWritten >= maxBytes) {
			rollover();
		}
	}
	@Override
	public synchronized void write(byte[] b) throws java.io.IOException {
		out.write(b);
		bytesWritten +=b.length;
	}
	@Override
	public synchronized void write(byte[] b, int offset, int len) throws java.io.IOException {
		out.write(b, offset, len);
		bytesWritten +=len;
	}
	@Override
	public synchronized void write(int aByte) throws java.io.IOException {
		out.write(aByte);
		bytesWritten++;
	}

	// continues the more recently modified of the two files
	private void openCurrentFile() throws java.io.IOException {
		// When the second file does not exist, the first is used. When both exist, the first wins
		// only if strictly newer, so equal times pick the second.
		if (FileUtils.exists(secondaryFile)) {
			if (FileUtils.lastModifiedMillis(primaryFile) > FileUtils.lastModifiedMillis(secondaryFile)) {
				currentFile = primaryFile;
			} else {
				currentFile = secondaryFile;
			}
		} else {
			currentFile = primaryFile;
		}
		long fileCurrentSize = FileUtils.sizeOf(currentFile);
		// A file already at the limit is not appended to. rollover runs while out is still null,
		// so no close is reported, and the other file is truncated and opened.
		if (fileCurrentSize >= maxBytes) {
			rollover();
		} else {
			this.bytesWritten = fileCurrentSize;
			out = new FileOutputStream(currentFile.getAbsolutePath(), true);
			streamId = StreamTracker.open(this, this.currentFile);
		}
	}

	private void rollover() throws java.io.IOException {

		if (out != null) {
			// With doneWithStream false, StreamTracker lowers its open count but logs no close
			// event. The matching open below also passes false, so no new id is allocated for the
			// next file.
			StreamTracker.close(streamId, this, currentFile, false);
			out.close();
		}

		RolloverHandler rolloverHandler = findHandler(baseName);
		if (rolloverHandler != null) {
			// The handler is called after the old file is closed, so it sees a complete file. It
			// gets the file being left, before currentFile switches.
			rolloverHandler.onRollover(baseName, currentFile);
		}

		if (currentFile == primaryFile) {
			currentFile = secondaryFile;
		} else {
			currentFile = primaryFile;
		}

		bytesWritten = 0;
		// append set to false truncates the file being switched to, so its earlier contents are
		// lost.
		this.out = new FileOutputStream(currentFile.getAbsolutePath(), false);
		streamId = StreamTracker.open(this, this.currentFile, false);
	}

	public static RolloverHandler findHandler(String baseName) {
		// The map takes no null key: a stream without a base name gets the default handler.
		RolloverHandler rolloverHandler = baseName == null ? null : (RolloverHandler) rolloverHandlers.get(baseName);
		if (rolloverHandler == null) {
			rolloverHandler = defaultHandler;
		}
		return rolloverHandler;
	}

	/**
	 * Starts as null. When both this and the named lookup are null, rollover notifies no handler.
	 */
	private volatile static RolloverHandler defaultHandler;
	private static Map rolloverHandlers;

	static {
		defaultHandler = null;
		rolloverHandlers = new ConcurrentHashMap();
	}

}
