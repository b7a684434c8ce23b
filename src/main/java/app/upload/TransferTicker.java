/*
 * Transfer that refreshes its UploadTaskView's status on every change. On a scan event it either
 * reloads the upload or resets it, depending on whether the result changed. When the owner flags
 * too much data, it stops verifying and reactivates the suspend button.
 */
package app.upload;

class TransferTicker extends Transfer {
    final UploadTaskView owner;
    
    TransferTicker(UploadTaskView o, long start, long end) {
        super(start, end);
        owner = o;
    }

    @Override
    public void notifyChanged() {
        owner.refreshStatus();
    }

    @Override
    public void onTaskCreated(ScanEvent s) {
        ScanResult2 r = s.getStatus();

        if (!owner.tooMuchData) {
            if (owner.hasChanged(r)) {
                owner.setPendingScanner(this);
                // Checked after setPendingScanner, so the reload happens only if the owner
                // actually kept this scanner.
                if (owner.pendingScanner != null) {
                    owner.reloadUpload(true);
                }
            } else {
                owner.resetUpload();
            }
        } else {
            owner.verifying = false;
            owner.suspendButton.activate();
        }
    }
}
