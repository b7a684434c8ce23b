/*
 * Sleeps the given milliseconds, ignoring any error, then ends the JVM with exit status 0.
 */
package app.upload;

class DelayedExit implements Runnable {
    final long delayMillis;

    DelayedExit(long millis) {
        this.delayMillis = millis;
    }

    @Override
    public void run() {
        try {
            Thread.sleep(this.delayMillis);
        } catch (Throwable ex) {
        }
        System.exit(0);
    }
}
