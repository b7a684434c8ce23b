/*
 * Polls the server for the status of one session task at a fixed interval on a background thread
 * and passes each result to a listener. start hands the monitor to a MonitorWorker from a static
 * pool, or to a new thread when none is idle. The worker runs pollLoop, which waits one interval
 * before each poll. The loop ends once stop sets the stopped flag and wakes the wait, and the
 * worker then returns to the pool.
 */
package app.upload;

import arc.mf.client.ServiceStatus;

import java.util.Stack;

public class ServiceStatusMonitor implements TaskMonitor {

    public ServiceStatusMonitor(ServerConnection client, long id,
            long operationId, long pollInterval, ServiceStatusListener listener) {
        this.connection = client;
        this.taskId = id;
        this.sequence = operationId;
        this.stopped = false;
        this.cancelled = false;
        this.waitMillis = pollInterval;
        this.listener = listener;
    }

    public synchronized void cancel() {
        if (cancelled)
            return;

        cancelled = true;

        // Cancelling notifies the listener and schedules the monitor on a worker again. The
        // cancelled flag turns repeat calls into no-ops.
        listener.onAbort();
        scheduleMonitor(this);
    }

    private synchronized boolean waitForInterval() {
        if (stopped) {
            return false;
        }

        try {
            // A timed wait, rather than sleep, lets stop's notifyAll end the interval early. The
            // flag is checked again afterwards because the wait may also end by timeout.
            wait(waitMillis);
        } catch (Throwable t) {
        }

        if (stopped) {
            return false;
        }

        return true;
    }

    /**
     * Run in the secondary thread.
     */
    final void pollLoop() {
        while (waitForInterval()) {
            pollStatus();
        }
    }

    private static void scheduleMonitor(ServiceStatusMonitor monitor) {
        MonitorWorker worker;
        // The pop and the assignment happen under the pool lock, so two callers cannot take the
        // same idle worker.
        synchronized (monitorPool) {
            if (monitorPool.isEmpty()) {
                worker = new MonitorWorker();
                new Thread(worker, "Service Status Monitor").start();

            } else {
                worker = (MonitorWorker) monitorPool.pop();
            }

            worker.assign(monitor);
        }
    }

    static void releaseWorker(MonitorWorker worker) {
        synchronized (monitorPool) {
            monitorPool.add(worker);
        }
    }

    /** Starts polling on a worker thread. */
    public void start() {
        scheduleMonitor(this);
    }

    public synchronized void stop() {
        if (stopped)
            return;

        stopped = true;
        listener.onComplete();
        notifyAll();
    }

    private void pollStatus() {
        // Any failure during a poll is swallowed, so a single failed request does not end the
        // loop, and the next interval polls again.
        try {
            // Each poll uses a duplicate of the stored connection and closes it in the finally,
            // whatever the outcome.
            ServerConnection conn = connection.duplicate(true);
            try {
                SettingsWriter swr = new SettingsWriter();
                // Builds the arguments for system.session.task.describe: the task id, passed
                // together with the sequence number, and if-possible set to true.
                swr.add("id", new String[] { "gen", String.valueOf(taskId) },
                        sequence);
                swr.add("if-possible", true);
                XmlElement se = conn.executeServiceArgs(
                        "system.session.task.describe", swr.document())
                        .element("task");
                // A reply without a task element produces no callback for that poll.
                if (se != null) {
                    ServiceStatus rep = new ServiceStatus(se);
                    listener.onStatus(rep);
                }
            } finally {
                conn.close();
            }

        } catch (Throwable e) {

        }
    }

    private ServerConnection connection;
    private long taskId;
    private long sequence;
    private boolean stopped;
    private boolean cancelled;
    private long waitMillis;
    private ServiceStatusListener listener;

    /**
     * Shared by all monitors; it holds idle MonitorWorkers and is guarded by synchronizing on
     * itself.
     */
    private static Stack monitorPool = new Stack();
}
