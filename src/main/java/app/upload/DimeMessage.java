package app.upload;

import arc.message.DimeRecord;

import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * A DIME message to send: its records in order. A record of unknown length, or longer than a record
 * can hold, is written in chunks.
 */
public class DimeMessage {

	private static final int CHUNK = 1 << 16;
	private final List<DataPacket> records = new ArrayList<>();
	private boolean complete;

	public void add(DataPacket record) {
		records.add(record);
	}

	/** No record follows: the last one carries the message end. */
	public void complete() {
		complete = true;
	}

	/** The bytes the message takes, or -1 when a record's length is unknown. */
	public long length() {
		long n = 0;
		for (DataPacket p : records) {
			if (p.length() < 0 || p.length() > DimeRecord.MAX_LENGTH) {
				return -1;
			}
			n += 12 + DimeRecord.padded(type(p) == null ? 0 : type(p).length()) + DimeRecord.padded(p.length());
		}
		return n;
	}

	private static String type(DataPacket p) {
		return p.getTypeFormat() == 1 && p.getType() == null ? null : p.getType();
	}

	/**
	 * Writes the message; returns the bytes of data written. The monitor (may be null) is told of the
	 * data bytes of the records after the first (the inputs), and stops the write when it aborts.
	 */
	public long write(OutputStream out, TransferMonitor monitor) throws IOException {
		long total = 0;
		CancellationToken c = () -> monitor != null && monitor.isAborted();
		for (int i = 0; i < records.size(); i++) {
			DataPacket p = records.get(i);
			boolean begin = i == 0;
			boolean end = complete && i == records.size() - 1;
			String type = type(p);
			// a record with no type goes as type format 4 (none)
			int format = type == null ? 4 : p.getTypeFormat();
			long length = p.length();
			boolean whole = length >= 0 && length <= DimeRecord.MAX_LENGTH;
			if (whole) {
				DimeRecord.writeHeader(out, begin, end, false, format, type, length);
			}
			OutputStream target = whole ? out : new Chunks(out, begin, end, format, type);
			long n = p.write(new OutputStreamWrapper(i == 0 || monitor == null ? target : new FilterOutputStream(target) {
				@Override
				public void write(byte[] b, int off, int len) throws IOException {
					out.write(b, off, len);
					monitor.transferred(len);
				}
			}), c);
			if (whole) {
				if (n != length) {
					throw new IOException("Input of " + length + " bytes delivered " + n + " bytes");
				}
				DimeRecord.writePadding(out, length);
			} else {
				target.close();
			}
			total += n;
		}
		out.flush();
		return total;
	}

	/** Writes what it is given as DIME chunks; the chunk written on close is the record's last. */
	private static final class Chunks extends OutputStream {
		private final OutputStream out;
		private final byte[] buffer = new byte[CHUNK];
		private int used;
		private boolean first = true;
		private final boolean begin;
		private final boolean end;
		private final int format;
		private final String type;

		Chunks(OutputStream out, boolean begin, boolean end, int format, String type) {
			this.out = out;
			this.begin = begin;
			this.end = end;
			this.format = format;
			this.type = type;
		}

		@Override
		public void write(int b) throws IOException {
			write(new byte[] { (byte) b }, 0, 1);
		}

		@Override
		public void write(byte[] b, int off, int len) throws IOException {
			while (len > 0) {
				if (used == buffer.length) {
					chunk(false);
				}
				int n = Math.min(len, buffer.length - used);
				System.arraycopy(b, off, buffer, used, n);
				used += n;
				off += n;
				len -= n;
			}
		}

		private void chunk(boolean last) throws IOException {
			DimeRecord.writeHeader(out, begin && first, end && last, !last, first ? format : 0, first ? type : null, used);
			out.write(buffer, 0, used);
			DimeRecord.writePadding(out, used);
			first = false;
			used = 0;
		}

		@Override
		public void close() throws IOException {
			chunk(true);
		}
	}
}
