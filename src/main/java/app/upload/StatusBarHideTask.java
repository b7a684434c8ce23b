/*
 * Task posted to the FX thread on cancel; it switches the status bar to its unreachable display.
 */
package app.upload;

class StatusBarHideTask implements Runnable {
    final MainWindow app;
    StatusBarHideTask(MainWindow mainWindow) {
		this.app = mainWindow;
	}
    @Override
		public void run() {
			app.statusBar.showUnreachable();
		}
  }
