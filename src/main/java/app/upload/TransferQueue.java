/*
 * A static, process-wide scheduler that feeds transfer tasks to a fixed pool of worker threads.
 * Tasks wait in a queue. Workers call take, which blocks until work exists, picks the lowest
 * priority value among the first scanLimit entries and asks that task for its next job. A task
 * that has no job left is dropped. Workers bracket each job with beginJob and endJob, so shutdown
 * can abort running jobs and awaitJobs can wait for them. All lists are guarded by the class
 * monitor, which also carries the wait and notify signals.
 */
package app.upload;

import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class TransferQueue {

    private static int threadCount;
    private static int scanLimit;
    
    private static LinkedList queue;
    private static List workers;
    private static LinkedList running;
    private static boolean shuttingDown;
    
    static {
        queue = new LinkedList();
        shuttingDown = false;
        workers = new LinkedList();
        running = new LinkedList();
    }
    public static void start(int threadCount,int scanLimit) {
        
        TransferQueue.threadCount = threadCount;
        TransferQueue.scanLimit = scanLimit;
        
        // Calling start again adds another threadCount workers rather than replacing the existing
        // ones.
        for (int i=0; i<threadCount; i++) {
            TransferWorker worker = new TransferWorker();
            workers.add(worker);
            Dispatcher.execute(worker);
        }
    }
    public static synchronized void submit(TransferTask task) {
        if (shuttingDown) {
            return;
        }
        // A task that equals one already queued is ignored, so each task appears at most once.
        if (!queue.contains(task)) {
            queue.add(task);
            TransferQueue.class.notifyAll();
        }
    }
    public static synchronized boolean withdraw(TransferTask task) {
        boolean result = queue.remove(task);
        if (shuttingDown && queue.isEmpty()) {
            TransferQueue.class.notifyAll();
        }
        return result;
    }

    public static synchronized TransferJob take() throws IOException {
        if (shuttingDown) {
            return null;
        }

        // wait for something to do or for shutdown
        while (true) {
            while (queue.isEmpty()) {
                if (shuttingDown) {
                    return null;
                }
                try {
                    // Interrupts and any other throwable are swallowed, and the loop checks the
                    // queue again.
                    TransferQueue.class.wait();
                } catch (Throwable th) {
                }
            }
            TransferTask min = null;
            int priority = Integer.MAX_VALUE;
            int count = 0;
            for (TransferTask next : (LinkedList<TransferTask>)queue) {
                if (min == null) {
                    min = next;
                    priority = min.getPriority();
                } else if (next.getPriority() < priority) {
                    min = next;
                    priority = min.getPriority();
                }
                count++;
                // With scanLimit 2 and priorities 5, 4, 1, the 1 is never reached and 4 is chosen.
                // A scanLimit of 0 or 1 always takes the head.
                if (count >= scanLimit && min != null) {
                    // stop scanning once the scan limit is reached
                    break;
                }
            }
            if (min != null) {
                // nextJob runs while the class lock is held, so every other queue call waits until
                // it returns.
                TransferJob job = min.nextJob();
                if (job == null) {
                    // A task with no job left is removed and the search repeats; a task that
                    // yields a job stays queued to supply later ones.
                    withdraw(min);
                } else {
                    return job;
                }
            }
        }
    }
    
    public static synchronized void beginJob(TransferJob job) {
        running.add(job);
    }
    public static synchronized void endJob(TransferJob job) {
        running.remove(job);
        if (shuttingDown && running.isEmpty()) {
            TransferQueue.class.notifyAll();
        }
    }
    
    private static synchronized List drainPending() {
        // Once set, submit drops new tasks and take returns null; notifyAll wakes every worker
        // blocked in take.
        shuttingDown = true;
        TransferQueue.class.notifyAll();
        return new ArrayList(queue);
    }
    private static synchronized List runningSnapshot() {
        return new ArrayList(running);
    }
    /**
     * The result counts cancelled pending tasks plus aborted running jobs. cancel and abort run on
     * copies outside the lock, and the queue itself is not cleared.
     */
    public static int shutdown() {
        int count = 0;
        for (TransferTask task : (List<TransferTask>)drainPending()) {
            task.cancel();
            count++;
        }
        for (TransferJob job : (List<TransferJob>)runningSnapshot()) {
            job.abort();
            count++;
        }
        return count;
    }
    public static synchronized void awaitJobs() {
        // Any notifyAll on the class monitor wakes this loop. endJob sends one when the last job
        // ends only after shutdown has begun.
        while (!running.isEmpty()) {
            try {
                TransferQueue.class.wait();
            } catch (Throwable th) {
            }
        }
    }

}
