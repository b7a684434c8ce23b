/*
 * Passes an unreachable ping's message and cause to the task's reportError; a reachable ping
 * triggers nothing.
 */
package app.upload;

class DelegatingWarningListener implements PingCallback {

    final AssetDownloadTask transfer;

    DelegatingWarningListener(AssetDownloadTask transfer) {
        this.transfer = transfer;
    }

    @Override
    public void onReachable() {
    }

    @Override
    public void onUnreachable(String message, Throwable cause) {
        transfer.reportError(message, cause);
    }
}
