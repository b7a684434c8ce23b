/*
 * Runnable that hides the owner's control buttons when run.
 */
package app.upload;

class HideProgressTask2 implements Runnable {
    final DownloadTaskView owner;
    
    HideProgressTask2(DownloadTaskView o) {
        owner = o;
    }
    
    @Override
    public void run() {
        owner.controlButtons.setVisible(false);
    }
}
