/*
 * Runnable that switches the owner's control buttons to item 1, sets a resume tooltip, and
 * activates them.
 */
package app.upload;

class ResumeAndShowTask implements Runnable {
    final DownloadTaskView owner;

    ResumeAndShowTask(DownloadTaskView o) {
        owner = o;
    }

    @Override
    public void run() {
        owner.controlButtons.showItem(1);
        owner.controlButtons.setTooltip("Resume the download");
        owner.controlButtons.activate();
    }
}
