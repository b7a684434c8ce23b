/*
 * After the window is shown, resumes every browse-tab item when auto-restart is set, and otherwise
 * disables the shared indicator.
 */
package app.upload;

class ShownEnableTask implements Runnable {
    final WindowShownHandler handler;
    ShownEnableTask(WindowShownHandler handler) {
		this.handler = handler;
	}
    @Override
		public void run() {
			if (DataMoverSettings.isAutoRestart()) {
				TaskListPane.getIndicator()
						.resumeAll(handler.app.browseTab.getItems());
			} else {
				TaskListPane.getIndicator().setDisable(true);
			}
		}
}
