package app.upload;

import java.io.IOException;
import java.io.InputStream;

/**
 * Reads record headers (an 8-byte id followed by a 4-byte type) from a stream.
 * An id of Long.MIN_VALUE means no header is pending.
 */
public class RecordHeaderReader {
	private InputStream stream;
	private byte[] header = new byte[12];
	private long recordId = Long.MIN_VALUE;
	private int recordType;

	private long readCount;

	public boolean tryReadHeader() throws IOException {
		if (recordId != Long.MIN_VALUE) {
			return true;
		}
		// Reads only when the whole header is already available, so this call does not wait on a
		// partial header.
		if (stream.available() >= header.length) {
			readHeader();
			return true;
		}
		return false;
	}

	private void readHeader() throws IOException {
		StreamUtils.readFully(stream, header);
		// The id is at offset 0 and the type at offset 8, decoded as ByteCodec defines.
		recordId = ByteCodec.readLong(header, 0);
		recordType = ByteCodec.readInt(header, 8);
		readCount++;
	}

	public void ensureHeader() throws IOException {
		// if header already available, don't do anything
		if (recordId != Long.MIN_VALUE) {
			return;
		}
		readHeader();
	}

	public boolean isEnd() {
		// An id of -1 marks the end of the records.
		if (recordId == -1) {
			return true;
		}
		return false;
	}

	public long getRecordId() {
		return this.recordId;
	}

	public int availableBytes() throws IOException {
		if (recordId == Long.MIN_VALUE) {
			return 0;
		}
		return stream.available();
	}

	public InputStream detachStream() {
		// Goes back to the no-header state, so the next call reads a fresh header.
		this.recordId = Long.MIN_VALUE;
		return this.stream;
	}

	public void close() throws IOException {
		if (stream != null) {
			stream.close();
		}
	}
}
