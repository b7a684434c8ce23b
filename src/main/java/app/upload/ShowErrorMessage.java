/*
 * Runnable that passes a message and throwable chosen by the caller to the owner's error panel.
 * Unlike ShowConnectError, the message is not fixed.
 */
package app.upload;

class ShowErrorMessage implements Runnable {
    final String message;
    final Throwable error;
    final DownloadTaskView owner;
    
    ShowErrorMessage(DownloadTaskView o, String m, Throwable e) {
        owner = o;
        message = m;
        error = e;
    }
    
    @Override
    public void run() {
        owner.errorPanel.setError(message, error);
    }
}
