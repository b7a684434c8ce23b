/*
 * Runnable that switches the owner's control buttons to item 0, sets a suspend tooltip, and
 * activates them.
 */
package app.upload;

class SuspendAndShowTask implements Runnable {
    final DownloadTaskView owner;

    SuspendAndShowTask(DownloadTaskView o) {
        owner = o;
    }

    @Override
    public void run() {
        owner.controlButtons.showItem(0);
        owner.controlButtons.setTooltip("Suspend the download");
        owner.controlButtons.activate();
    }
}
