/*
 * Passes reads through to a wrapped stream and counts the bytes returned, reporting that count as
 * its length. Seeking and seekability are handed to the wrapped stream when it is itself an
 * InputSource. Closing closes the wrapped stream and drops the reference to it.
 */
package app.upload;

import java.io.IOException;
import java.io.InputStream;

/**
 * Wraps a stream and counts the bytes read from it; the count stays -1 until something is read.
 */
public class CountingInputStream extends InputSource implements InterruptibleInput {

	private InputStream in;
	private boolean closeOnClose;


	/**
	 * Stays -1 until the first successful read, then holds the running total of bytes read.
	 */
	private long bytesRead = -1;


	public CountingInputStream(InputStream in) {
		this.in = in;
		this.closeOnClose = true;
		bytesRead = -1;
	}

	@Override
	public boolean isSeekable() {
		if (in instanceof InputSource) {
			InputSource s = (InputSource) in;
			return s.isSeekable();
		}
		return false;
	}

	@Override
	public long seek(long fileOffset) throws IOException {
		if (in instanceof InputSource) {
			return ((InputSource) in).seek(fileOffset);
		}
		throw new IOException("Seeking not supported");
	}

	@Override
	public int read(byte[] buffer, int offset, int length) throws IOException {
		// Uses readAvailable, so a call keeps reading until len bytes arrive or the stream ends,
		// instead of returning after one partial read.
		int read = StreamUtils.readAvailable(in, buffer, offset, length);
		if (read == -1) {
			return -1;
		}
		// The first read replaces the -1 marker instead of adding to it, so a first read of 5
		// bytes leaves the count at 5, not 4.
		if (bytesRead == -1) {
			bytesRead = read;
		} else {
			bytesRead += read;
		}
		return read;
	}

	@Override
	public int read() throws IOException {
		int result = in.read();
		if (result != -1) {
			if (bytesRead == -1) {
				bytesRead = 1;
			} else {
				bytesRead++;
			}
		}
		return result;
	}

	@Override
	public long remaining() {
		// Always -1, since the number of bytes left is not tracked.
		return -1;
	}

	@Override
	public long length() {
		return this.bytesRead;
	}

	@Override
	public int available() throws IOException {
		// After close the field is null, so 0 is reported instead of calling the wrapped stream.
		if (in == null) {
			return 0;
		}
		return in.available();
	}

	@Override
	public void close() throws IOException {
		closeStream();
	}

	private void closeStream() throws IOException {
		if (in != null) {
			if (closeOnClose) {
				in.close();
			}
			in = null;
		}
	}

	@Override
	public boolean isRandomAccess() {
		// Asks the wrapped stream when it implements InterruptibleInput, and otherwise reports
		// true.
		if (in instanceof InterruptibleInput) {
			InterruptibleInput is = (InterruptibleInput) in;
			return is.isRandomAccess();
		}
		return true;
	}

}
