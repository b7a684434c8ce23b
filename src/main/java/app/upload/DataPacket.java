package app.upload;

import arc.exception.AbortedException;
import arc.message.DimeRecord;

import java.io.IOException;
import java.io.OutputStream;

/** One record of a DIME message: its type and its data, read from or written to the wire. */
public class DataPacket {

	private final int typeFormat;
	private final String type;
	private final InputSource source;
	private final long length;
	private final int mode;
	private String id;
	private Object header;

	public DataPacket(int typeFormat, String type, InputSource source) {
		this(typeFormat, type, source, 1);
	}

	/** mode: 1 for a message of its own, 2 while the connection is kept open (not used by the wire format). */
	public DataPacket(int typeFormat, String type, InputSource source, int mode) {
		this(typeFormat, type, source, source == null ? -1 : source.length(), mode);
	}

	public DataPacket(int typeFormat, String type, InputSource source, long length, int mode) {
		this.typeFormat = typeFormat;
		this.type = type;
		this.source = source;
		this.length = length;
		this.mode = mode;
	}

	public int getTypeFormat() {
		return typeFormat;
	}

	public String getType() {
		return type;
	}

	/** The data length, or -1 when unknown. */
	public long length() {
		return length;
	}

	public InputSource getInputSource() throws DimeRecord.ExInvalidDIMEFormat, IOException {
		return source;
	}

	/** Reads off the rest of the data within ms milliseconds; false if it could not. */
	public boolean consume(long ms) throws IOException {
		InputSource in = getInputSource();
		if (in == null) {
			return true;
		}
		long until = System.currentTimeMillis() + ms;
		byte[] b = new byte[8192];
		while (in.read(b, 0, b.length) >= 0) {
			if (System.currentTimeMillis() > until) {
				return false;
			}
		}
		return true;
	}

	public void discard() throws IOException {
		consume(Long.MAX_VALUE / 2);
	}

	public void release() throws DimeRecord.ExInvalidDIMEFormat, IOException {
		if (source != null) {
			source.close();
		}
	}

	/** Writes the data; returns the bytes written. */
	public long write(OutputStream os, CancellationToken c) throws DimeRecord.ExInvalidDIMEFormat, IOException {
		InputSource in = getInputSource();
		byte[] b = new byte[65536];
		long n = 0;
		int r;
		while ((r = in.read(b, 0, b.length)) >= 0) {
			if (c != null && c.isCancelled()) {
				throw new AbortedException();
			}
			os.write(b, 0, r);
			n += r;
		}
		return n;
	}

	public long writeTo(OutputStream os, CancellationToken c) throws DimeRecord.ExInvalidDIMEFormat, IOException {
		return write(os, c);
	}

	public void setId(String id) {
		this.id = id;
	}

	public void setHeader(Object header) {
		this.header = header;
	}
}
