/*
 * Exports a transfer record: the CSV is rendered on a background thread, and the save dialog is
 * then handed to the JavaFX thread.
 */
package app.upload;

import java.io.File;

import javafx.application.Platform;

public class RecordExporter {

	public static void exportAsync(TransferHistory transfer) {
		// A new thread named Export is started for each call.
		new Thread(new RecordExportTask(transfer), "Export").start();
	}

	// ------------------------------------------------------------------------
	static void exportRecord(TransferHistory transfer) {
		// The CSV is built off the JavaFX thread; Platform.runLater moves the file chooser onto
		// it.
		try {
			// Render to temporary file
			File tempFile = transfer.exportCsv();

			// Save file
			Platform.runLater(new RecordSaveTask(transfer, tempFile));
		} catch (Throwable ex) {
			// A terminal transfer gets the download wording in the error, and any other transfer
			// gets the upload wording.
			if (transfer.isTerminal()) {
				ExceptionWindow.showErrorWithMessage("Exporting download", ex);
			} else {
				ExceptionWindow.showErrorWithMessage("Exporting upload", ex);
			}
		}
	}
}
