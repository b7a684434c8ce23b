package app.upload;

import arc.exception.AbortedException;

import java.io.IOException;

/** An input source that tells a monitor of the bytes read through it and stops when the monitor aborts. */
public class DecodingStream extends InputSource {

	private final TransferMonitor monitor;
	private final InputSource source;
	private final boolean closeSource;

	/** closeSource: closing this stream closes the source too. */
	public DecodingStream(TransferMonitor monitor, InputSource source, boolean closeSource) {
		this.monitor = monitor;
		this.source = source;
		this.closeSource = closeSource;
		setType(source.getType());
	}

	@Override
	public long length() {
		return source.length();
	}

	@Override
	public int read() throws IOException {
		byte[] b = new byte[1];
		return read(b, 0, 1) < 0 ? -1 : b[0] & 0xFF;
	}

	@Override
	public int read(byte[] b, int off, int len) throws IOException {
		if (monitor.isAborted()) {
			throw new AbortedException();
		}
		int n = source.read(b, off, len);
		if (n > 0) {
			monitor.transferred(n);
		}
		return n;
	}

	@Override
	public void close() throws IOException {
		if (closeSource) {
			source.close();
		}
	}
}
