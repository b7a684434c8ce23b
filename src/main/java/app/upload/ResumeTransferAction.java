/*
 * Continues an interrupted transfer from its history. Downloads resume through AssetDownloadTask,
 * and cancelled uploads are sent again through Uploader with the share and the session password.
 * Other uploads resume through UploadJob.
 */
package app.upload;

class ResumeTransferAction implements TransferCallback {

    final TransferHistory transfer;

    ResumeTransferAction(TransferHistory x) {
        transfer = x;
    }

    @Override
    public void execute(Share share, ServerSession session, TransferOptions options) {
        if (transfer.isTerminal()) {
            // A ready result means nothing remained to transfer, so the process ends with status
            // 1; the upload branch below does the same.
            if (AssetDownloadTask.launchAndResume(transfer.getInfo(), (DownloadJournal) transfer).isReady()) {
                System.out.println("No more files to attempt to download");
                System.exit(1);
            }
        } else if (transfer.isCancelled()) {
            Uploader.getInstance().upload((UploadSpec) share, session, session.getPassword(), options, (UploadSession) transfer);
        } else {
            if (UploadJob.createAndResume(transfer.getInfo(), (UploadSession) transfer).isReady()) {
                System.out.println("No more files to attempt to upload");
                System.exit(1);
            }
        }
    }
}
