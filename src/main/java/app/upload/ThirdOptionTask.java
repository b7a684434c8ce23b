package app.upload;

/**
 * Submitted for switch index 2; restarts the owner's download.
 */
class ThirdOptionTask implements Runnable {
    final ButtonActionHandler2 handler;
    
    ThirdOptionTask(ButtonActionHandler2 h) {
        handler = h;
    }
    
    @Override
    public void run() {
        handler.owner.transfer.restartDownload();
    }
}
