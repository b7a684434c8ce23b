package app.upload;

/**
 * Submitted for switch index 2; cancels the owner's transfer.
 */
class ThirdOptionTask implements Runnable {
    final ButtonActionHandler2 handler;
    
    ThirdOptionTask(ButtonActionHandler2 h) {
        handler = h;
    }
    
    @Override
    public void run() {
        ((DownloadTaskView) handler.owner).transfer.restartDownload();
    }
}
