/*
 * Restarts the failed parts of a recorded transfer, taking the same three paths as
 * ResumeTransferAction but with the restart variants and no readiness check; cancelled uploads go
 * through Uploader in both classes.
 */
package app.upload;

class RetryFailedTransferAction implements TransferCallback {

    final TransferHistory transfer;

    RetryFailedTransferAction(TransferHistory x) {
        transfer = x;
    }

    @Override
    public void execute(Share share, ServerSession session, TransferOptions options) {
        if (transfer.isTerminal()) {
            AssetDownloadTask.launchAndRestart(transfer.getInfo(), (DownloadJournal) transfer);
        } else if (transfer.isCancelled()) {
            Uploader.getInstance().upload((UploadSpec) share, session, session.getPassword(), options, (UploadSession) transfer);
        } else {
            UploadJob.createAndRestart(transfer.getInfo(), (UploadSession) transfer);
        }
    }
}
