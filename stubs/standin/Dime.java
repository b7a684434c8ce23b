/*
 * Reads and writes DIME records for the test server. Reader hands out each record as an
 * InputStream that follows its chunks, and it skips whatever the caller left unread before moving
 * to the next record. write emits one padded record when the length is known and fits in 32 bits.
 * Otherwise it sends 64 KiB chunks, reading one chunk ahead so the last chunk can be flagged.
 * Record ids and options are skipped on reading and always written empty.
 */
package standin;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

/** DIME message reading and writing for the stand-in server (record layout of draft-nielsen-dime-02). */
final class Dime {

	static final int MEDIA_TYPE = 1;
	static final int NONE = 4;
	static final long MAX_RECORD = 0xFFFFFFFFL;
	static final int CHUNK = 1 << 16;

	private Dime() {
	}

	/** Reads the records of one message in order. */
	static final class Reader {
		private final DataInputStream in;
		private Record current;
		private boolean ended;

		Reader(InputStream in) {
			this.in = new DataInputStream(in);
		}

		/** The next record (the previous one is skipped to its end), or null after the message end. */
		Record next() throws IOException {
			if (current != null) {
				current.skipRest();
				ended = current.messageEnd;
			}
			if (ended) {
				return null;
			}
			current = new Record(in, current == null);
			return current;
		}

		/** Skips every record that is left. */
		void drain() throws IOException {
			while (next() != null) {
			}
		}
	}

	/** The data of one record, following its chunks; the type comes from the first chunk. */
	static final class Record extends InputStream {
		private final DataInputStream in;
		final int typeFormat;
		final String type;
		/** Length of the data, or -1 when the record is chunked. */
		final long length;
		private long left;
		private int pad;
		private boolean chunked;
		private boolean messageEnd;

		Record(DataInputStream in, boolean first) throws IOException {
			this.in = in;
			int b0 = in.readUnsignedByte();
			int b1 = in.readUnsignedByte();
			if ((b0 >> 3) != 1) {
				throw new IOException("DIME: unsupported version " + (b0 >> 3));
			}
			if (first && (b0 & 4) == 0) {
				throw new IOException("DIME: first record has no message-begin flag");
			}
			typeFormat = b1 >> 4;
			int optLen = in.readUnsignedShort();
			int idLen = in.readUnsignedShort();
			int typeLen = in.readUnsignedShort();
			long dataLen = in.readInt() & 0xFFFFFFFFL;
			skipFully(padded(optLen) + padded(idLen));
			byte[] t = new byte[typeLen];
			in.readFully(t);
			skipFully(padded(typeLen) - typeLen);
			type = typeLen == 0 ? null : new String(t, StandardCharsets.US_ASCII);
			chunked = (b0 & 1) != 0;
			messageEnd = (b0 & 2) != 0;
			length = chunked ? -1 : dataLen;
			left = dataLen;
			pad = (int) (padded(dataLen) - dataLen);
		}

		private boolean nextChunk() throws IOException {
			skipFully(pad);
			pad = 0;
			if (!chunked) {
				return false;
			}
			int b0 = in.readUnsignedByte();
			in.readUnsignedByte();
			int optLen = in.readUnsignedShort();
			int idLen = in.readUnsignedShort();
			int typeLen = in.readUnsignedShort();
			long dataLen = in.readInt() & 0xFFFFFFFFL;
			skipFully(padded(optLen) + padded(idLen) + padded(typeLen));
			chunked = (b0 & 1) != 0;
			messageEnd = (b0 & 2) != 0;
			left = dataLen;
			pad = (int) (padded(dataLen) - dataLen);
			return true;
		}

		@Override
		public int read() throws IOException {
			byte[] b = new byte[1];
			return read(b, 0, 1) < 0 ? -1 : b[0] & 0xFF;
		}

		@Override
		public int read(byte[] b, int off, int len) throws IOException {
			while (left == 0) {
				if (!nextChunk()) {
					return -1;
				}
			}
			int n = in.read(b, off, (int) Math.min(len, left));
			if (n < 0) {
				throw new EOFException("DIME: message ends inside a record");
			}
			left -= n;
			return n;
		}

		void skipRest() throws IOException {
			do {
				skipFully(left);
				left = 0;
			} while (nextChunk());
		}

		/** Skips by reading: skip() of some HTTP body streams passes by their length limit. */
		private void skipFully(long n) throws IOException {
			byte[] b = new byte[(int) Math.min(n, CHUNK)];
			while (n > 0) {
				int r = in.read(b, 0, (int) Math.min(n, b.length));
				if (r < 0) {
					throw new EOFException("DIME: message ends inside a record");
				}
				n -= r;
			}
		}
	}

	static long padded(long n) {
		return (n + 3) & ~3L;
	}

	/** Bytes that a record of known length takes on the wire, or -1 when it must be chunked. */
	static long recordSize(String type, long length) {
		if (length < 0 || length > MAX_RECORD) {
			return -1;
		}
		return 12 + padded(type == null ? 0 : type.length()) + padded(length);
	}

	/** Writes one record; data of unknown length (-1) or over 4 GB goes in chunks. */
	static void write(OutputStream out, boolean begin, boolean end, String type, InputStream data, long length) throws IOException {
		int tnf = type == null ? NONE : MEDIA_TYPE;
		if (recordSize(type, length) >= 0) {
			header(out, begin, end, false, tnf, type, length);
			copy(data, out, length);
			out.write(new byte[(int) (padded(length) - length)]);
			return;
		}
		byte[] cur = new byte[CHUNK];
		byte[] nxt = new byte[CHUNK];
		int n = fill(data, cur);
		boolean first = true;
		while (true) {
			int m = n < CHUNK ? 0 : fill(data, nxt);
			boolean last = m == 0;
			header(out, begin && first, end && last, !last, first ? tnf : 0, first ? type : null, n);
			out.write(cur, 0, n);
			out.write(new byte[(int) (padded(n) - n)]);
			if (last) {
				return;
			}
			byte[] t = cur;
			cur = nxt;
			nxt = t;
			n = m;
			first = false;
		}
	}

	static void write(OutputStream out, boolean begin, boolean end, String type, byte[] data) throws IOException {
		write(out, begin, end, type, new ByteArrayInputStream(data), data.length);
	}

	private static int fill(InputStream in, byte[] b) throws IOException {
		int n = 0;
		while (n < b.length) {
			int r = in.read(b, n, b.length - n);
			if (r < 0) {
				break;
			}
			n += r;
		}
		return n;
	}

	private static void copy(InputStream in, OutputStream out, long n) throws IOException {
		byte[] b = new byte[CHUNK];
		while (n > 0) {
			int r = in.read(b, 0, (int) Math.min(b.length, n));
			if (r < 0) {
				throw new EOFException("attachment shorter than announced");
			}
			out.write(b, 0, r);
			n -= r;
		}
	}

	private static void header(OutputStream out, boolean mb, boolean me, boolean cf, int tnf, String type, long length) throws IOException {
		byte[] t = type == null ? new byte[0] : type.getBytes(StandardCharsets.US_ASCII);
		byte[] h = new byte[12];
		h[0] = (byte) (0x08 | (mb ? 4 : 0) | (me ? 2 : 0) | (cf ? 1 : 0));
		h[1] = (byte) (tnf << 4);
		h[6] = (byte) (t.length >> 8);
		h[7] = (byte) t.length;
		h[8] = (byte) (length >> 24);
		h[9] = (byte) (length >> 16);
		h[10] = (byte) (length >> 8);
		h[11] = (byte) length;
		out.write(h);
		out.write(t);
		out.write(new byte[(int) (padded(t.length) - t.length)]);
	}
}
