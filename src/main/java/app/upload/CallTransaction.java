package app.upload;

/** One call on a connection (its request sequence number), as a transaction marker. */
public class CallTransaction implements TransactionMarker {

	private final ServerConnection connection;

	/** sequence: the call's request number. */
	public CallTransaction(ServerConnection connection, long sequence) {
		this.connection = connection;
	}

	/** The monitor of the call's connection has aborted. */
	public boolean isAborted() {
		TransferMonitor m = connection.getMonitor();
		return m != null && m.isAborted();
	}
}
