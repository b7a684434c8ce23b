/*
 * List pane of completed transfers that refreshes the navigation bar's counts through the main
 * window on each update.
 */
package app.upload;

class TransferTab extends TaskListPane2 {
	final MainWindow app;
	TransferTab(MainWindow mainWindow) {
		this.app = mainWindow;
	}
	@Override
	public void onUpdate() {
		app.bindNavItems(app.navBar);
	}
}
