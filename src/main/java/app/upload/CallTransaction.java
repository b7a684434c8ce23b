package app.upload;

/** One call on a connection (its request sequence number), as a transaction marker. */
public class CallTransaction implements TransactionMarker {

	private final ServerConnection connection;
	private final long sequence;

	public CallTransaction(ServerConnection connection, long sequence) {
		this.connection = connection;
		this.sequence = sequence;
	}

	public long getSequence() {
		return sequence;
	}

	/** The monitor of the call's connection has aborted. */
	public boolean isAborted() {
		TransferMonitor m = connection.getMonitor();
		return m != null && m.isAborted();
	}
}
