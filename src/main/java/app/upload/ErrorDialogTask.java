/*
 * A Runnable that builds an exception window from a message and a Throwable and shows it.
 */
package app.upload;

/**
 * Shows an error dialog
 */
class ErrorDialogTask implements Runnable {
	
	final String message;
	final Throwable error;
	
	ErrorDialogTask(String message, Throwable error) {
		this.message = message;
		this.error = error;
	}

	// ------------------------------------------------------------------------
	@Override
	public void run() {

		ExceptionWindow window = new ExceptionWindow();
		window.setContent(message, error);
		// The window is shown only when ExceptionWindow.register accepts it; otherwise it is built
		// and dropped.
		if (ExceptionWindow.register(window)) {
			window.show();
		}
	}
}
