package app.upload;

/**
 * Exports record to a temporary file
 */
class RecordExportTask implements Runnable {
	
	final TransferHistory transfer;
	
	RecordExportTask(TransferHistory transfer) {
		this.transfer = transfer;
	}

	@Override
	public void run() {
		// Runs on the "Export" thread started by exportAsync.
		RecordExporter.exportRecord(transfer);
	}
}
