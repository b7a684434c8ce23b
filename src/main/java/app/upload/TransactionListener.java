/*
 * Callback told, with a TransactionMarker, when a transaction begins and when it ends.
 */
package app.upload;

public interface TransactionListener {
	public void onBegin(TransactionMarker marker);
	public void onEnd(TransactionMarker marker);
}
