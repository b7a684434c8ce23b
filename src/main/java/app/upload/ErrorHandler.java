package app.upload;

/**
 * Receives the errors that ErrorLog.register hands it; the message may be null.
 */
public interface ErrorHandler {

	public void logError(String message, Throwable error);
}
