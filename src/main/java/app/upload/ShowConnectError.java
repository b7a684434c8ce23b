/*
 * Runnable that puts the fixed message "Cannot connect to server", together with the stored
 * throwable, on the owner's error panel.
 */
package app.upload;

class ShowConnectError implements Runnable {
    final Throwable error;
    final DownloadTaskView owner;

    ShowConnectError(DownloadTaskView o, Throwable e) {
        owner = o;
        error = e;
    }

    @Override
    public void run() {
        owner.errorPanel.setError("Cannot connect to server", error);
    }
}
