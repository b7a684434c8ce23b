/*
 * Background loop that waits ten minutes (600000 ms) between non-interactive update checks;
 * nothing sets running to false, so it never ends.
 */
package app.upload;

class UpdateCheckLoop implements Runnable {
    UpdateCheckLoop() {
    }

    @Override
    public void run() {
        boolean running = true;
        while (running) {
            try {
                Thread.sleep(600000L);
            } catch (Throwable ex) {
            }
            SoftwareUpdater.checkForUpdatesNow(false);
        }
    }
}
