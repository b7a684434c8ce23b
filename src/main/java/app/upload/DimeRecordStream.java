package app.upload;

import arc.message.DimeRecord;

import java.io.IOException;

/** The data of one DIME record as an input source (length -1 when the record is chunked). */
public class DimeRecordStream extends InputSource {

	private final DimeRecord record;

	public DimeRecordStream(DimeRecord record) {
		this.record = record;
		setType(record.getType());
	}

	@Override
	public long length() {
		return record.length();
	}

	@Override
	public int read() throws IOException {
		byte[] b = new byte[1];
		return read(b, 0, 1) < 0 ? -1 : b[0] & 0xFF;
	}

	@Override
	public int read(byte[] b, int off, int len) throws IOException {
		return len == 0 ? 0 : record.read(b, off, len);
	}
}
