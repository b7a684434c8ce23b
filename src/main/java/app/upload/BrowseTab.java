/*
 * Task list pane that refreshes the navigation bar's counts through the main window whenever it
 * updates.
 */
package app.upload;

class BrowseTab extends TaskListPane {
    final MainWindow app;
    BrowseTab(MainWindow mainWindow) {
		this.app = mainWindow;
	}
    @Override
	public void onUpdate() {
		app.bindNavItems(app.navBar);
	}
}
