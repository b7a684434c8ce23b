/*
 * Runnable that, after a successful logon, has the callback's dialog describe the shareable using
 * the callback's session.
 */
package app.upload;

class ApplySessionRunnable implements Runnable {

    final ConnectCallback connector;
    ApplySessionRunnable(ConnectCallback connector) {
        this.connector=connector;
    }

    @Override
    public void run() {
        connector.dialog.describeShareable(connector.session);
    }

}
