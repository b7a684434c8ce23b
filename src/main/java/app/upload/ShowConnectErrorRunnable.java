/*
 * Runnable, queued on the JavaFX thread by ConnectCallback.onFailure, that shows the failure
 * message and cause in the dialog's status pane.
 */
package app.upload;

class ShowConnectErrorRunnable implements Runnable {
    final String message;
    final Throwable cause;
    final ConnectCallback connector;

    ShowConnectErrorRunnable(ConnectCallback connector, String message, Throwable cause) {
        this.connector=connector;
        this.message=message;
        this.cause=cause;
    }

    @Override
    public void run() {
        connector.dialog.showException(this.message, this.cause);
    }
}
