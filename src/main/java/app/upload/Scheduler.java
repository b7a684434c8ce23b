package app.upload;

/**
 * Runs a piece of work, such as a delayed exit, on a background thread of its own.
 */
public class Scheduler {

    public static void schedule(Runnable r) {
        Thread t = new Thread(r, "Scheduler");
        t.setDaemon(true);
        t.start();
    }
}
