/*
 * Ignores every reply, and handleError returns false for every throwable.
 */
package app.upload;

class NoOpReplyHandler implements ResultHandler {

    final AssetDownloadTask transfer;

    NoOpReplyHandler(AssetDownloadTask transfer) {
        this.transfer = transfer;
    }

    @Override
    public void onResult(XmlElement reply, OutputTarget output) {
    }

    @Override
    public boolean handleError(Throwable t) {
        return false;
    }
}
