package arc.message;

import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

/**
 * One DIME record (draft-nielsen-dime-02) read from a stream: the header is read on construction and the
 * data is read through {@link #read(byte[], int, int)}, following continuation chunks.
 */
public class DimeRecord {

	public static final int VERSION = 1;
	/** Records of known length up to this size go in one piece; longer or unknown ones go in chunks. */
	public static final long MAX_LENGTH = 0xFFFFFFFFL;

	/** The stream is not well-formed DIME. */
	public static class ExInvalidDIMEFormat extends IOException {
		public ExInvalidDIMEFormat(String message) {
			super(message);
		}
	}

	private final DataInputStream in;
	private final boolean begin;
	private final int typeFormat;
	private final String type;
	private final long length;
	private boolean end;
	private boolean chunked;
	private long left;
	private int pad;

	public DimeRecord(DataInputStream in) throws IOException {
		this.in = in;
		int b0 = in.readUnsignedByte();
		int b1 = in.readUnsignedByte();
		if ((b0 >> 3) != VERSION) {
			throw new ExInvalidDIMEFormat("Unsupported DIME version: " + (b0 >> 3));
		}
		begin = (b0 & 4) != 0;
		typeFormat = b1 >> 4;
		type = readHeader(b0);
		length = chunked ? -1 : left;
	}

	/** Reads the rest of a chunk header after its first byte; returns the type. */
	private String readHeader(int b0) throws IOException {
		int options = in.readUnsignedShort();
		int id = in.readUnsignedShort();
		int typeLength = in.readUnsignedShort();
		left = in.readInt() & 0xFFFFFFFFL;
		skip(padded(options) + padded(id));
		byte[] t = new byte[typeLength];
		in.readFully(t);
		skip(padded(typeLength) - typeLength);
		end = (b0 & 2) != 0;
		chunked = (b0 & 1) != 0;
		pad = (int) (padded(left) - left);
		return typeLength == 0 ? null : new String(t, StandardCharsets.US_ASCII);
	}

	public boolean isMessageBegin() {
		return begin;
	}

	/** The message-end flag; for a chunked record, that of the chunk read last (the final chunk once the data is read). */
	public boolean isMessageEnd() {
		return end;
	}

	public int getTypeFormat() {
		return typeFormat;
	}

	public String getType() {
		return type;
	}

	/** The length of the data, or -1 when the record is chunked. */
	public long length() {
		return length;
	}

	/** Reads data; -1 at the end of the record's last chunk. */
	public int read(byte[] b, int off, int len) throws IOException {
		while (left == 0) {
			skip(pad);
			pad = 0;
			if (!chunked) {
				return -1;
			}
			int b0 = in.readUnsignedByte();
			if ((in.readUnsignedByte() >> 4) != 0) {
				throw new ExInvalidDIMEFormat("A continuation chunk must have the type format UNCHANGED.");
			}
			readHeader(b0);
		}
		int n = in.read(b, off, (int) Math.min(len, left));
		if (n < 0) {
			throw new EOFException("DIME message ends inside a record");
		}
		left -= n;
		return n;
	}

	/** Skips the rest of the data, its padding and any continuation chunks. */
	public void discard() throws IOException {
		byte[] b = new byte[8192];
		while (read(b, 0, b.length) >= 0) {
		}
	}

	private void skip(long n) throws IOException {
		// read rather than skip(): an HTTP body's skip() may pass its end
		byte[] b = new byte[8];
		while (n > 0) {
			int r = in.read(b, 0, (int) Math.min(n, b.length));
			if (r < 0) {
				throw new EOFException("DIME message ends inside a record");
			}
			n -= r;
		}
	}

	public static long padded(long n) {
		return (n + 3) & ~3L;
	}

	/** Writes a chunk header: flags, type format, type (ASCII, padded), no options and no id. */
	public static void writeHeader(OutputStream out, boolean begin, boolean end, boolean chunk, int typeFormat, String type, long length) throws IOException {
		byte[] t = type == null ? new byte[0] : type.getBytes(StandardCharsets.US_ASCII);
		byte[] h = new byte[12 + (int) padded(t.length)];
		h[0] = (byte) ((VERSION << 3) | (begin ? 4 : 0) | (end ? 2 : 0) | (chunk ? 1 : 0));
		h[1] = (byte) (typeFormat << 4);
		h[6] = (byte) (t.length >> 8);
		h[7] = (byte) t.length;
		h[8] = (byte) (length >> 24);
		h[9] = (byte) (length >> 16);
		h[10] = (byte) (length >> 8);
		h[11] = (byte) length;
		System.arraycopy(t, 0, h, 12, t.length);
		out.write(h);
	}

	/** Writes the zero bytes that pad data of that length to a multiple of 4. */
	public static void writePadding(OutputStream out, long length) throws IOException {
		out.write(new byte[(int) (padded(length) - length)]);
	}
}
