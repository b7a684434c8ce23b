package app.upload;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Runs work on background threads: an unbounded pool (workers loop until shutdown) that starts on first use.
 */
public class Dispatcher {

    private static ExecutorService pool;

    public static synchronized void start() {
        if (pool == null) {
            pool = Executors.newCachedThreadPool(r -> {
                Thread t = new Thread(r, "Dispatcher");
                t.setDaemon(true);
                return t;
            });
        }
    }

    public static void execute(Runnable task) {
        start();
        pool.execute(task);
    }

    public static void submit(Runnable task) {
        execute(task);
    }

    public static void dispatch(Runnable task) {
        execute(task);
    }
}
