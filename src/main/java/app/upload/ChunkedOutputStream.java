package app.upload;

import java.io.IOException;
import java.io.OutputStream;

/**
 * Writes each write call as a chunk preceded by its 4-byte length; close writes a length of -1.
 */
public class ChunkedOutputStream extends OutputStream {

	private volatile OutputStream out;
	private byte[] headerBuf;

	public ChunkedOutputStream(OutputStream out) {
		this.headerBuf = new byte[4];
		this.out = out;
	}

	private OutputStream ensureOpen() throws IOException {
		// local copy, since out is volatile and set to null on close
		OutputStream tmp = out;
		if (tmp == null) {
			throw new IOException("Stream has been closed");
		}
		return tmp;
	}

	@Override
	public void write(int c) throws IOException {
		OutputStream tmp = ensureOpen();
		// Every write carries a 4-byte header, so writing one byte puts 5 bytes on the stream.
		writeChunkHeader(tmp, 1);
		tmp.write(c);
	}

	@Override
	public void write(byte[] b, int off, int len) throws IOException {
		OutputStream tmp = ensureOpen();
		// A zero length still writes a header with no data after it.
		writeChunkHeader(tmp, len);
		tmp.write(b, off, len);
	}

	private void writeChunkHeader(OutputStream tmp, int len) throws IOException {
		ByteCodec.writeInt(headerBuf, 0, len);
		tmp.write(headerBuf);
	}

	@Override
	public void close() throws IOException {
		// The -1 end marker is written only once; a second close does nothing.
		OutputStream tmp = out;
		if (tmp != null) {
			out = null;
			try {
				writeChunkHeader(tmp, -1);
			} finally {
				tmp.close();
			}
		}
	}
}
