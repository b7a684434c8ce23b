/*
 * Runnable that shows control item 0 with a suspend tooltip and activates the buttons; its body is
 * the same as SuspendAndShowTask's.
 */
package app.upload;

class SuspendDownloadTask implements Runnable {
    final DownloadTaskView owner;

    SuspendDownloadTask(DownloadTaskView o) {
        owner = o;
    }

    @Override
    public void run() {
        owner.controlButtons.showItem(0);
        owner.controlButtons.setTooltip("Suspend the download");
        owner.controlButtons.activate();
    }
}
