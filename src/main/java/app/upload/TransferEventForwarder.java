package app.upload;

/**
 * Registered in buildScene. Download and upload events alike are added to the transfer tab.
 */
class TransferEventForwarder implements TaskListener{
	final MainWindow app;
	TransferEventForwarder(MainWindow mainWindow) {
		this.app = mainWindow;
	}
	// listener for events from download and upload tasks
	@Override
	public void onTaskEvent(DownloadJournal download) {
		app.transferTab.addItem(download);
	}
	@Override
	public void onTaskEvent(UploadSession upload) {
		app.transferTab.addItem(upload);
	}
}
