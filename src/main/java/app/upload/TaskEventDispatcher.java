package app.upload;

/**
 * Handles each saved transfer entry. An active, unfinished entry is checked for completion; any
 * other entry gets tryFinish. Finished entries go to the transfer tab and unfinished ones are
 * relaunched. isTerminal marks a download, and each cast fails if the entry is not the matching
 * type.
 */
class TaskEventDispatcher implements Callback2 {
    final MainWindow app;

    TaskEventDispatcher(MainWindow app) {
        this.app = app;
    }

    @Override
    public void accept(TransferHistory x) {

        boolean history = false;
        if (x.isActive() && !x.isFinished()) {
           history = x.checkComplete();
        } else {
           history = x.tryFinish();
        }
        
        if (history) {
            if (x.isTerminal()) {
             
                // Download completion watch
                app.transferTab.addItem((DownloadJournal) x);
            } else {
               // Upload completion watch
                app.transferTab.addItem((UploadSession) x);
            }
        } else {
            if (x.isTerminal()) {
               // Watch for an in-progress download

                DownloadJournal download = (DownloadJournal) x;

                SelectionFile sel = SelectionFile
                        .openSelection(download.getFileName());

                // Loaded halted; without a saved selection file the whole download is resumed, with
                // one only the selected subset.
                if (sel == null) {
                    AssetDownloadTask.launchSession(x.getInfo(), download);
                } else {
                    AssetDownloadTask.launchSessionSubset(x.getInfo(), download, sel);
                }
            } else {
               // Watch for an in-progress upload
                UploadJob.createAndHalt(x.getInfo(), (UploadSession) x);
            }
        }
    }
}
