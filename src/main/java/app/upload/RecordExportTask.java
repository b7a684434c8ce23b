package app.upload;

/**
 * Exports record to a temporary file
 */
class RecordExportTask implements Runnable {
	
	final DataMoverTransfer transfer;
	
	RecordExportTask(DataMoverTransfer transfer) {
		this.transfer = transfer;
	}

	@Override
	public void run() {
		// Runs on the "Export" thread started by exportAsync.
		RecordExporter.exportRecord(transfer);
	}
}
