/*
 * Task posted to the FX thread on finish; it clears the status bar's current status.
 */
package app.upload;

class StatusBarShowTask implements Runnable {
    final MainWindow app;
	StatusBarShowTask(MainWindow mainWindow) {
		this.app = mainWindow;
	}
    @Override
	public void run() {
			app.statusBar.clearStatus();
	}
}
