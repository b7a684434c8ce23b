/*
 * Runnable that refreshes the owner's error display when it has failures. Otherwise it clears the
 * error panel and nulls the stored error message and error.
 */
package app.upload;

class ResumeOrReset implements Runnable {
    final DownloadTaskView owner;
    
    ResumeOrReset(DownloadTaskView o) {
        owner = o;
    }
    
    @Override
    public void run() {
        if (owner.hasFailures()) {
            owner.refreshError();
        } else {
            owner.errorPanel.clear();
            owner.errorMessage = null;
            owner.error = null;
        }
    }
}
