/*
 * Decodes a stream of length-prefixed chunks into one continuous byte stream. chunkRemaining holds
 * the bytes left in the current chunk: 0 means the next 4-byte header must be read before any
 * data, and -1 means the end marker was seen. A read never crosses a chunk boundary, so a caller
 * may get fewer bytes than it asked for. bytesRead counts both data and header bytes, and once it
 * reaches maxBytes no further header is read and the stream ends. close drains any unread chunks
 * before closing the wrapped stream.
 */
package app.upload;

import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;

/**
 * Reads data framed as chunks, each preceded by a 4-byte length; a length of -1 ends the data.
 */
public class ChunkedInputStream extends InputStream {

	private byte[] chunkHeader = new byte[4];
	private InputStream stream;
	private int chunkRemaining;
	private long maxBytes;
	private long bytesRead;
	private boolean eof;

	public ChunkedInputStream(InputStream stream) {
		this(stream, Long.MAX_VALUE);
	}

	public ChunkedInputStream(InputStream stream, long maxBytes) {
		this.stream = stream;
		this.chunkRemaining = 0;
		this.maxBytes = maxBytes;
	}

	@Override
	public int available() throws IOException {
		if (chunkRemaining == - 1) {
			return 0;
		}
		if (chunkRemaining == 0) {
			this.chunkRemaining = readChunkHeader();
			if (this.chunkRemaining == - 1) {
				// EOF
				return 0;
			}
		}
		return this.chunkRemaining;
	}

	@Override
	public int read() throws IOException {
		if (chunkRemaining == -1) {
			return -1;
		}
		// A loop rather than a single check, so zero-length chunks are skipped until a chunk with
		// data or the end marker arrives.
		while (chunkRemaining == 0) {
			this.chunkRemaining = readChunkHeader();
			if (this.chunkRemaining == -1) {
				// end of chunks
				return -1;
			}
		}
		int bv = stream.read();
		if (bv != -1) {
			chunkRemaining--;
			bytesRead++;
		}
		return bv;
	}

	@Override
	public int read(byte[] b, int off, int len) throws IOException {
		if (chunkRemaining == -1) {
			// end of chunks
			return -1;
		}
		while (chunkRemaining == 0) {
			this.chunkRemaining = readChunkHeader();
			if (this.chunkRemaining == -1) {
				// end of chunks
				return -1;
			}
		}
		// Caps the request at what is left in the chunk. With 10 bytes left and len 100, only 10
		// bytes are requested.
		len = len > chunkRemaining ? chunkRemaining : len;
		int count = stream.read(b, off, len);
		if (count != -1) {
			chunkRemaining -= count;
			bytesRead += count;
		}
		return count;
	}

	private int readChunkHeader() throws IOException {

		// Once the limit is reached, the stream reports its end even though no end marker was
		// read.
		if (bytesRead >= maxBytes) {
			return -1;
		}

		StreamUtils.readFully(this.stream, this.chunkHeader);
		int left = ByteCodec.readInt(this.chunkHeader, 0);
		// Any length below -1 is rejected. -1 is the end marker and 0 is an empty chunk.
		if (left < -1) {
			throw new IOException("Invalid chunk length found (at offset=" + bytesRead + "): " + left);
		}
		bytesRead += 4;

		if (left == -1) {
			this.eof = true;
		}

		return left;
	}

	@Override
	public void close() throws IOException {

		try {
			if (!eof) {
				try {
					// Skips the rest of the current chunk, then reads and skips whole chunks until
					// the end marker, which leaves the wrapped stream just past this chunked data.
					// If the stream ends early, that is accepted and only marks eof.
					if (chunkRemaining > 0) {
						StreamUtils.skipFully(stream, chunkRemaining);
						bytesRead += chunkRemaining;
						chunkRemaining = 0;
					}
					for (;;) {
						int chunkLength = readChunkHeader();
						if (chunkLength == -1) {
							break;
						}
						StreamUtils.skipFully(stream, chunkLength);
					}
				} catch (EOFException e) {
					eof = true;
				}
			}
		} finally {
			// Runs even when draining fails, and sets the field to null so a second close does
			// nothing.
			if (stream != null) {
				stream.close();
				stream = null;
			}
		}

	}
}
