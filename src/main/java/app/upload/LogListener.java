/*
 * Callback that receives each formatted line a Logger2 writes, together with that logger.
 */
package app.upload;

public interface LogListener {
	public void onMessage(Logger2 logger, String message);
}
