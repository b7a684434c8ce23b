/*
 * Forwards connection failures and exceptions unchanged to the task's notifyFailure and
 * notifyException; a successful connection triggers nothing on the task.
 */
package app.upload;

class DelegatingErrorListener implements ConnectionCallback {

    final AssetDownloadTask transfer;

    DelegatingErrorListener(AssetDownloadTask transfer) {
        this.transfer = transfer;
    }

    @Override
    public void onSuccess() {
    }

    @Override
    public void onFailure(String message, Throwable cause) {
        transfer.notifyFailure(message, cause);
    }

    @Override
    public void onException(Throwable ex) {
        transfer.notifyException(ex);
    }

}
