/*
 * Run on the FX thread, it replaces the main content area with a pane announcing the installer
 * launch for the given version and puts the status bar into its installing display.
 */
package app.upload;

class LaunchInstallerTask implements Runnable {
    final String version;
    final MainWindow app;
    LaunchInstallerTask(MainWindow mainWindow, String name) {
		this.app = mainWindow;
		this.version = name;
	}
    @Override
		public void run() {
			// Clearing first leaves the new pane as the only child.
			app.contentPane.getChildren().clear();
			app.contentPane.getChildren()
					.add(new LaunchingInstallerPane(version));
			app.statusBar.showInstalling(version);
		}
  }
