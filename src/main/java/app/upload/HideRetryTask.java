/*
 * Runnable that hides the owner's control buttons; its body is the same as HideProgressTask2's.
 */
package app.upload;

class HideRetryTask implements Runnable {
    final DownloadTaskView owner;
    
    HideRetryTask(DownloadTaskView o) {
        owner = o;
    }
    
    @Override
    public void run() {
        owner.controlButtons.setVisible(false);
    }
}
