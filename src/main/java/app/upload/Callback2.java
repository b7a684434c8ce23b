/*
 * Single-method callback that is handed a TransferHistory to act on.
 */
package app.upload;

public interface Callback2 {

	public void accept(TransferHistory response);
}
