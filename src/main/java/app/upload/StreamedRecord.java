package app.upload;

import java.io.IOException;
import java.io.OutputStream;

/** A record whose data a writer generates as it is sent, with its size known in advance. */
public class StreamedRecord extends DataPacket {

	private final StreamWriter writer;

	public StreamedRecord(int typeFormat, String type, long size, StreamWriter writer) {
		super(typeFormat, type, null, size, 1);
		this.writer = writer;
	}

	@Override
	public long write(OutputStream os, CancellationToken c) throws IOException {
		return writer.write(os, c);
	}
}
