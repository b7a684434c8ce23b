/*
 * Serves a string's UTF-8 bytes as a readable source, with a read position that moves forward on
 * each read. remaining and length report the bytes left and the total. If encoding fails, the
 * error is logged and bytes stays null, and each method checks for that before using it.
 */
package app.upload;

import java.io.UnsupportedEncodingException;

/**
 * an InputSource implementation that encodes the given string literal to UTF-8 to generate data to read
 */
public class StringInputStream extends InputSource {

	private byte[] bytes;
	private int position;

	public StringInputStream(String someString, String stringDescription) {
		String targetEncoding = "UTF-8";
		try {
			this.bytes = someString.getBytes(targetEncoding);
			position = 0;
		} catch (UnsupportedEncodingException e) {
			String msg = "Converting string of length " + someString.length() + " to " + targetEncoding;
			LogFacade.log(msg, e);
		} catch (Throwable e) {
			// Puts at most the first 10000 characters of the string into the message, and also
			// records the failure in ErrorLog.
			String msg = "Converting string of length " + someString.length() + " to " + targetEncoding + "." + " First part of string is: " + StringUtil.truncate(someString, 10000);
			LogFacade.log(msg, e);
			ErrorLog.log(new Exception(msg, e));
		}
	}

	@Override
	public int read(byte[] buffer, int offset, int len) {
		if (bytes == null) {
			return 0;
		}
		int avail = bytes.length - position;
		// A request larger than what is left is cut to the remainder. With 3 bytes left and len 8,
		// 3 bytes are copied and 3 is returned; -1 comes only once nothing is left.
		if (len > avail) {
			if (avail == 0) {
				return -1;
			}
			len = avail;
		}
		System.arraycopy(bytes, position, buffer, offset, len);
		position += len;
		return len;
	}

	@Override
	public int read() {
		if (bytes == null) {
			return -1;
		}
		if (position == bytes.length) {
			return -1;
		}
		// Masks to 0-255 so a byte such as 0xE2 comes back as 226, not as a negative value that
		// could be taken for end of stream.
		return bytes[position++] & 0xFF;
	}

	@Override
	public long remaining() {
		if (bytes == null) {
			return 0;
		}
		return bytes.length - position;
	}

	@Override
	public long length() {
		if (bytes == null) {
			return 0;
		}
		return bytes.length;
	}

}
