/*
 * Runnable that switches the owner's control buttons to item 2 and sets a retry tooltip, but does
 * not activate them.
 */
package app.upload;

class ShowRetryTask implements Runnable {
    final DownloadTaskView owner;
    
    ShowRetryTask(DownloadTaskView o) {
        owner = o;
    }
    
    @Override
    public void run() {
        owner.controlButtons.showItem(2);
        owner.controlButtons.setTooltip("Retry failed download");
    }
}
