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

                // Without a saved selection file the whole download restarts; with one, only the
                // selected subset is fetched.
                if (sel == null) {
                    AssetDownloadTask.launch(x.getInfo(), download);
                } else {
                    AssetDownloadTask.launchSubset(x.getInfo(), download, sel);
                }
            } else {
               // Watch for an in-progress upload
                UploadJob.startWith(x.getInfo(), (UploadSession) x);
            }
        }
    }
}
