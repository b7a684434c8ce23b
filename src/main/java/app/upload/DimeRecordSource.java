package app.upload;

import arc.message.DimeRecord;

import java.io.IOException;

/** A source of the DIME records of a message, read in order. */
public interface DimeRecordSource {

	boolean hasMore();

	/** The next record, or null after the last. */
	DataPacket readRecord() throws DimeRecord.ExInvalidDIMEFormat, IOException;

	/** Discards the rest of the message. */
	void drain() throws DimeRecord.ExInvalidDIMEFormat, IOException;

	boolean isEnabled();

	void setEnabled(boolean enabled);

	/** The records left to read, Integer.MAX_VALUE when not known beforehand, 0 when none. */
	int getRemaining();

	default void close() throws DimeRecord.ExInvalidDIMEFormat, IOException {
		drain();
	}

	default void discard() throws DimeRecord.ExInvalidDIMEFormat, IOException {
		drain();
	}
}
