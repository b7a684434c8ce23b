/*
 * Runnable, posted to the FX thread by DownloadTaskView, that puts a saved message and throwable
 * into the view's error panel.
 */
package app.upload;

class ErrorUpdater implements Runnable {

	final String message;
	final Throwable error;
	final DownloadTaskView view;

	ErrorUpdater(DownloadTaskView view, String message, Throwable error) {
		this.view = view;
		this.message = message;
		this.error = error;
	}

	@Override
	public void run() {
		view.errorPanel.setError(message, error);
	}

}
