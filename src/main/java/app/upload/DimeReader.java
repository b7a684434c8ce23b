package app.upload;

import arc.message.DimeRecord;
import arc.network.ExIO;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.Vector;

/**
 * DimeReader provides a data source that reads DIME data streams from an input stream.
 */
public class DimeReader
	implements DimeRecordSource {

	private boolean atStart = true;
	private DataInputStream input;
	private DimeRecord current = null;
	private Vector headers = null;
	private int headerIndex = 0;
	private int remaining = -1;
	private boolean enabled = false;
	private CallOptions filter = null;

	/**
	 * Creates a new data reader backed by the provided input stream.
	 *
	 * @param input An input stream over a DIME data format.
	 */
	public DimeReader(DataInputStream input) {
		this.input = input;
	}

	/**
	 * Checks if there are more data packets in the data stream.
	 *
	 * @return <code>True</code> if there are more data packets, <code>False</code> if no more are available.
	 */
	@Override
	public boolean hasMore() {
		// With no stream, the reader reports empty. Before the first record it always reports
		// more. After that, it stops once the last record read carries the message-end flag.
		if (input == null) {
			return false;
		}
		if (atStart) {
			return true;
		}
		if (current == null) {
			return false;
		}
		if (current.isMessageEnd()) {
			return false;
		}
		return true;
	}

	/**
	 * Retrieves the next data packet from the data stream.
	 *
	 * @return The next data packet, or <code>null</code> if there are no more.
	 * @throws DimeRecord.ExInvalidDIMEFormat If the next data packet is malformed.
	 * @throws IOException                       If the stream could not be read.
	 */
	@Override
	public DataPacket readRecord()
		throws DimeRecord.ExInvalidDIMEFormat, IOException {
		if (!hasMore()) {
			return null;
		}
		try {
			current = new DimeRecord(input);
		} catch (IOException e) {
			atStart = false;
			throw new ExIO(e.getMessage());
		}
		if (atStart) {
			// Only the first record must carry the message-begin flag. Later records are not
			// checked for it.
			if (!current.isMessageBegin()) {
				throw new DimeRecord.ExInvalidDIMEFormat("Expected beginning of DIME record.");
			} else {
				atStart = false;
			}
		}
		int type = current.getTypeFormat();
		String contentType = current.getType();
		// Types 0 and 3 are rejected. Type 4 is passed on as type 1 with content type
		// application/octet-stream. Other values pass through unchanged.
		switch (type) {
		case 0:
			throw new DimeRecord.ExInvalidDIMEFormat("The first chunk of a record cannot be of type UNCHANGED.");
		case 1:
			type = 1;
			break;

		case 2:
			type = 2;
			break;

		case 3:
			throw new DimeRecord.ExInvalidDIMEFormat("Payloads of unknown type not supported.");

		case 4:
			type = 1;
			contentType = "application/octet-stream";
			break;

		default:
			break;
		}
		InputSource source = new DimeRecordStream(current);
		// When options are set, the payload is decoded as it is read.
		if (filter != null) {
			source = new DecodingStream(filter, source, true);
		}
		DataPacket packet = new DataPacket(type, contentType, source);
		// Each packet takes the next header in order. The list is dropped once every header has
		// been handed out.
		if (headers != null) {
			packet.setHeader(headers.get(headerIndex++));
			if (headerIndex == headers.size()) {
				headers = null;
			}
		}
		remaining--;
		return packet;
	}

	/**
	 * Discards the current data packet and any remaining data packets from the data stream.
	 *
	 * @throws DimeRecord.ExInvalidDIMEFormat If a data packet is determined to be malformed.
	 * @throws IOException                       If the stream could not be read.
	 */
	@Override
	public void drain()
		throws DimeRecord.ExInvalidDIMEFormat, IOException {
		// The current record is discarded before draining, so its unread payload is not parsed as
		// the next record.
		if (current != null) {
			current.discard();
			if (current.isMessageEnd()) {
				current = null;
			}
		}
		while (hasMore()) {
			readRecord().discard();
		}
	}

	/**
	 * Determines whether or not the DimeReader is enabled.
	 *
	 * @return <code>True</code> if the reader is enabled, <code>False</code> if not.
	 */
	@Override
	public boolean isEnabled() {
		return enabled;
	}

	/**
	 * Sets whether the DimeReader is enabled.
	 *
	 * @param enabled <code>True</code> to enable the reader, <code>False</code> to disable it.
	 */
	@Override
	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}

	/**
	 * Returns the number of data packets remaining to be read: <code>0</code> when none is left,
	 * <code>Integer.MAX_VALUE</code> when more follow, as their number cannot be predetermined.
	 *
	 * @return The number of data packets remaining to be read.
	 */
	@Override
	public int getRemaining() {
		return hasMore() ? Integer.MAX_VALUE : 0;
	}
}
