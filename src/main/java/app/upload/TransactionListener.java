package app.upload;

/**
 * Receives a marker when something begins and when it ends.
 */
public interface TransactionListener {
	public void onBegin(Marker4 marker);
	public void onEnd(Marker4 marker);
}
