/*
 * Runnable that refreshes the owner's progress, re-evaluates the disabled state of TaskListPane's
 * indicator, and triggers a status-bar update check.
 */
package app.upload;

class ResetAfterDownload implements Runnable {
    final DownloadTaskView owner;
    
    ResetAfterDownload(DownloadTaskView o) {
        owner = o;
    }
    
    @Override
    public void run() {
        owner.updateProgress();

        TaskListPane.getIndicator().updateDisable();
        UpdateStatusBar.checkForUpdates();
    }
}
