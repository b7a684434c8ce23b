/*
 * Runnable that shows control item 1 with a resume tooltip and blanks the rate label, but leaves
 * the buttons' active state unchanged.
 */
package app.upload;

class ResumeDownloadTask implements Runnable {
    final DownloadTaskView owner;

    ResumeDownloadTask(DownloadTaskView o) {
        owner = o;
    }

    @Override
    public void run() {
        owner.controlButtons.showItem(1);
        owner.controlButtons.setTooltip("Resume the download");
        owner.rateLabel.setText("");
    }
}
