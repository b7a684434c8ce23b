/*
 * Runnable that blanks the owner's failed-size and failed-count labels, clears its error panel,
 * and nulls its stored error message and error.
 */
package app.upload;

class ClearDownloadTask implements Runnable {
    final DownloadTaskView owner;

    ClearDownloadTask(DownloadTaskView o) {
        owner = o;
    }

    @Override
    public void run() {
        owner.failedSizeLabel.setText("");
        owner.failedCountLabel.setText("");
        owner.errorPanel.clear();
        owner.errorMessage = null;
        owner.error = null;
    }
}
