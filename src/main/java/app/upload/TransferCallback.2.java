package app.upload;

/**
 * Has a single abstract method, so a lambda can implement it.
 */
public interface TransferCallback {

	public void accept(DataMoverTransfer response);
}
