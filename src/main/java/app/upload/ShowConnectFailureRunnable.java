/*
 * Runnable, queued on the JavaFX thread by ConnectCallback.onException, that reports the failed
 * session's server URL and the cause in the dialog.
 */
package app.upload;

class ShowConnectFailureRunnable implements Runnable {

    final Throwable cause;
    final ConnectCallback connector;
    
    ShowConnectFailureRunnable(ConnectCallback connector, Throwable cause) {
        this.connector=connector;
        this.cause=cause;
    }

    @Override
    public void run() {
        connector.dialog.showException("Cannot connect to server: " + connector.session.getServerUrl(), cause);
    }
}
