/*
 * Task posted to the FX thread when a transfer starts; it puts the status bar into its checking
 * display.
 */
package app.upload;

class StatusBarResetTask implements Runnable {
    final MainWindow app;

    StatusBarResetTask(MainWindow mainWindow) {
        this.app = mainWindow;
    }

    @Override
    public void run() {
        app.statusBar.showChecking();
    }
}
