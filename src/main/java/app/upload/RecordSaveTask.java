/*
 * On the JavaFX thread, asks the user where to save an exported CSV, then copies the temporary
 * file there on a daemon thread, opens the copy and deletes the temporary file.
 */
package app.upload;

import arc.mf.data.mover.DataMoverApp;
import arc.mf.data.mover.DataMoverInstance;
import arc.streams.StreamCopy;

import java.io.File;

import javafx.stage.FileChooser;
import javafx.stage.Stage;

/**
 * Copies supplied file to a file specified by a user
 */
class RecordSaveTask implements Runnable {
	
	final TransferHistory transfer;
	final File tempFile;
	
	RecordSaveTask(TransferHistory transfer, File tempFile) {
		this.transfer = transfer;
		this.tempFile = tempFile;
	}

	// ------------------------------------------------------------------------
	@Override
	public void run() {

		// Prompt user for output file name
		FileChooser fileChooser = new FileChooser();

		String audience = transfer.getTransfer().getName();
		String postfix;
		if (transfer.isTerminal()) {
			fileChooser.setTitle("Save Download Record");
			postfix = "download.csv";
		} else {
			fileChooser.setTitle("Save Upload Record");
			postfix = "upload.csv";
		}
		// Example: a name of Lab on an upload gives "Lab - upload.csv"; a null name gives
		// "upload.csv".
		String initialFileName = (audience == null) ? postfix : audience + " - " + postfix;
		fileChooser.setInitialFileName(initialFileName);

		Stage primaryStage = DataMoverInstance.getPrimaryStage();
		// The dialog blocks until closed and is owned by the primary stage.
		File outFile = fileChooser.showSaveDialog(primaryStage);

		// No file chosen?
		if (outFile ==null) {
			// On cancel the temporary file is removed, since nothing else will use it.
			tempFile.delete();
			return;
		}
		File src = tempFile;
		TransferHistory dest = transfer;
		// The copy runs off the JavaFX thread so the UI stays responsive; errors are only logged.
		Thread t = new Thread(() -> {
			try {
				
				// Copy file to user destination
				StreamCopy.copyFile(src, outFile);
				
				// Open the saved file
				DataMoverApp.openFile(outFile);
			} catch (Throwable e) {
				if (dest.isTerminal()) {
					ErrorLog.log("Exporting download", e);
				} else {
					ErrorLog.log("Exporting upload", e);
				}
			} finally {
				// The temporary file is deleted whether the copy succeeds or fails.
				src.delete();
			}
		});
		// As a daemon thread it does not keep the JVM running, so an exit can cut the copy short.
		t.setDaemon(true);
		t.start();
	}
}
