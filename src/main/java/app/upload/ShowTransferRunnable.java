/*
 * Runnable, queued on the JavaFX thread by describeShareable, that passes the described share and
 * its session to the dialog's showTransfer.
 */
package app.upload;

class ShowTransferRunnable implements Runnable {

    final Share transfer;
    final ServerSession session;
    final ShareableDialog dialog;
    
    ShowTransferRunnable(ShareableDialog dialog, Share transfer, ServerSession session) {
        this.dialog=dialog;
        this.transfer=transfer;
        this.session=session;
    }
    
    @Override
    public void run() {
        dialog.showTransfer(transfer, session);
    }

}
