/*
 * Runnable submitted for switch index 1; it calls isFinished on the owner's transfer.
 */
package app.upload;

class SecondOptionTask implements Runnable {
    final ButtonActionHandler2 handler;

    SecondOptionTask(ButtonActionHandler2 h) {
        handler = h;
    }

    @Override
    public void run() {
        handler.owner.transfer.isFinished();
    }
}
