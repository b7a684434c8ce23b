/*
 * Navigation bar whose two selections switch the main window's content between the browse tab and
 * the transfer tab.
 */
package app.upload;

class ModeNavBar extends TaskTabs {
    final MainWindow app;
    ModeNavBar(MainWindow mainWindow) {
		this.app = mainWindow;
	}
    @Override
    protected void onTasksSelected() {
        app.setContent(app.browseTab);
    }
    @Override
    protected void onCompletedSelected() {
        app.setContent(app.transferTab);
    }
}
