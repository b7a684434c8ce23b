/*
 * Error handler that shows each reported message and throwable in the exception window, keeping
 * the data mover instance it was built with.
 */
package app.upload;

import arc.mf.data.mover.DataMoverInstance;

/**
 * Shows reported errors in the exception window.
 */
public class ErrorLogger
	implements ErrorHandler {

	//////////////////////////////// FIELDS ////////////////////////////////////

	final DataMoverInstance instance;

	//////////////////////////////// OPERATIONS ////////////////////////////////

	public ErrorLogger(DataMoverInstance instance) {
		super();
		this.instance = instance;
	}

	@Override
	public void logError(String message, Throwable error) {
		ExceptionWindow.showErrorWithMessage (message, error);
	}

}
