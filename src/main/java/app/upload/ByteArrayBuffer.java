/*
 * Collects written bytes in a memory array that grows when needed. count marks how many leading
 * bytes are valid, reset rewinds it so the buffer can be reused, and toByteArray returns a copy
 * cut to that count.
 */
package app.upload;

import java.io.OutputStream;

/**
 * growable in-memory byte buffer, similar to ByteArrayOutputStream.
 */
public class ByteArrayBuffer extends OutputStream {

	private byte[] buffer;
	private int count;

	public ByteArrayBuffer(int capacity) {
		// A capacity of -1 means the size is unknown, so a 32-byte array is used. Any other value
		// becomes the initial length.
		if (capacity == -1) {
			// size unknown: start small
			buffer = new byte[32];
		} else {
			buffer = new byte[capacity];
		}
		count = 0;
	}

	/**
	 * Keeps the existing array unless it is shorter than scanLimit. The old contents are not
	 * cleared; only count goes back to zero.
	 */
	public void reset(int scanLimit) {
		count = 0;
		if (buffer.length < scanLimit) {
			buffer = new byte[scanLimit];
		}
	}

	public byte[] toByteArray() {
		byte[] bytes = new byte[size()];
		System.arraycopy(this.buffer, 0, bytes, 0, this.size());
		return bytes;
	}

	public int size() {
		return count;
	}

	@Override
	public void write(int i) {
		if (count == buffer.length)
			grow(32);
		buffer[count++] = (byte) i;
	}

	@Override
	public void write(byte[] b, int offset, int len) {
		if ((count + len) >= buffer.length) {
			// Grows by the shortfall or by 32, whichever is larger. With length 64, count 60 and
			// len 10, the shortfall is 6, so the array grows to 96.
			int growBy = (((count + len) - buffer.length) < 32) ? 32 : ((count + len) - buffer.length);
			grow(growBy);
		}
		System.arraycopy(b, offset, buffer, count, len);
		count += len;
	}

	private void grow(int growBy) {
		byte[] temp = new byte[buffer.length + growBy];
		System.arraycopy(buffer, 0, temp, 0, buffer.length);
		buffer = temp;
	}
}
