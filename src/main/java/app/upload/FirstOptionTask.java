package app.upload;

/**
 * Submitted for switch index 0; cancels the owner's transfer.
 */
class FirstOptionTask implements Runnable {
    final ButtonActionHandler2 handler;

    FirstOptionTask(ButtonActionHandler2 h) {
        handler = h;
    }

    @Override
    public void run() {
        handler.owner.transfer.cancel();
    }
}
