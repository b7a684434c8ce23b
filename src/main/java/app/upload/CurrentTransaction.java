package app.upload;

/** The transaction listener of the call that the current thread is sending. */
public final class CurrentTransaction {

	private static final ThreadLocal<TransactionListener> CURRENT = new ThreadLocal<>();

	private CurrentTransaction() {
	}

	/** Makes the listener current; returns the one it replaces. */
	public static TransactionListener set(TransactionListener listener) {
		TransactionListener previous = CURRENT.get();
		CURRENT.set(listener);
		return previous;
	}
}
