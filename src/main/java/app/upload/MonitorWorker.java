/*
 * A reusable thread body that waits until it is assigned a ServiceStatusMonitor and runs that
 * monitor's poll loop. It then clears the assignment and returns itself to the shared worker pool
 * for the next monitor.
 */
package app.upload;

class MonitorWorker implements Runnable {
    private ServiceStatusMonitor monitor;
    private boolean finished = false;

    public MonitorWorker() {
    }

    @Override
    public synchronized void run() {
        while (!finished) {
            if (monitor == null) {
                try {
                    // wait releases this object's lock, which lets assign store a monitor and wake
                    // the thread.
                    wait();
                } catch (Throwable t) {
                }
                continue;
            }

            try {
                monitor.pollLoop();
            } finally {
                monitor = null;
                ServiceStatusMonitor.releaseWorker(this);
            }
        }
    }

    public synchronized void assign(ServiceStatusMonitor monitor) {
        this.monitor = monitor;
        notifyAll();
    }
}
