/*
 * Task posted to the FX thread that passes the file list given to setFiles to the status bar's
 * update-list display.
 */
package app.upload;

import java.util.List;

class StatusBarListTask implements Runnable {
	final List items;
	final MainWindow app;

	StatusBarListTask(MainWindow mainWindow, List fileList) {
		this.app = mainWindow;
		this.items = fileList;
	}

	@Override
	public void run() {
		app.statusBar.showUpdateList(items);
	}
}
