package app.upload;

import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;

public class StreamUtils {

	/**
	 * read bytes from the given input stream to fill buffer.
	 */
	public static void readFully(InputStream in, byte[] buffer) throws IOException {
		readFully(in, buffer, 0, buffer.length);
	}

	/**
	 * read bytes from the given input stream to fill the given part of buffer.
	 */
	public static void readFully(InputStream in, byte[] buffer, int offset, int len) throws IOException {
		boolean readSomeAtLeast = true;
		readFully(in, buffer, offset, len, readSomeAtLeast);
	}

	/**
	 * read bytes from the given input stream to fill buffer.
	 * <br>returns true if all requested bytes were read.
	 * <br>if end of stream is reached before all the bytes were read,
	 * returns false when readSomeAtLeast == false, and throws an EOFException
	 * saying how many bytes were read when readSomeAtLeast == true.
	 */
	public static boolean readFully(InputStream in, byte[] buffer, int offset, int len, boolean readSomeAtLeast) throws IOException {
		int count = 0;
		int read = 0;
		// InputStream.read may return fewer bytes than asked, so keep reading until len bytes are
		// in place; len 0 returns true at once.
		while (count < len) {
			read = in.read(buffer, offset + count, len - count);
			// End of stream before len bytes: count is how many bytes already sit in the buffer.
			// readSomeAtLeast chooses between throwing EOFException and returning false.
			if (read < 0) {
				if (readSomeAtLeast) {
					throw new EOFException("Read " + count + " byte(s), when expected to read: " + len + " byte(s).");
				} else {
					return false;
				}
			}
			count += read;
		}
		return true;
	}

	/**
	 * skips len bytes. InputStream.skip() may return without skipping
	 * any bytes, in which case a single byte is read instead.
	 */
	public static void skipFully(InputStream in, long len) throws IOException {
		if (in == null) {
			throw new IOException("Attempt to skip bytes on null input stream");
		}
		long toBeSkipped = len;
		// skip may return 0 even before end of stream, so a single read separates a stall from a
		// real end (-1).
		while (len > 0) {
			long skipped = in.skip(len);
			if (skipped > 0) {
				len -= skipped;
				continue;
			}
			int c = in.read();
			if (c == -1) {
				throw new EOFException("Expected to skip " + toBeSkipped + " byte(s), but only skipped " + (toBeSkipped - len) + " byte(s) before end of stream encountered");
			}
			len--;
		}
	}

	/**
	 * read len bytes from the given stream to fill buffer.
	 * if the stream reaches its end before len bytes have been read return
	 * how much has been read, or -1 if no bytes could be read.
	 */
	public static int readAvailable(InputStream in, byte[] buffer, int offset, int len) throws IOException {
		int count = 0;
		int read = 0;
		while (count < len) {
			read = in.read(buffer, offset + count, len - count);
			// Returns -1 only if nothing at all was read; a partial read returns its byte count.
			if (read < 0) {
				if (count == 0) {
					return read;
				} else {
					return count;
				}
			}
			count += read;
		}
		return count;
	}

}
