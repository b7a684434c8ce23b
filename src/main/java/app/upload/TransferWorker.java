/*
 * Runs a loop that takes jobs from TransferQueue until take returns null at shutdown, marking each
 * job as running while execute runs. An AbortedException moves straight on to the next job; any
 * other throwable, including an IOException from take, is logged and the loop continues.
 */
package app.upload;

import arc.exception.AbortedException;

public class TransferWorker implements Runnable {

    public TransferWorker() {
    }

    @Override
    public void run() {
        Thread.currentThread().setName("Transfer Processor");

        // process jobs
        while (true) {
            try {
                TransferJob job = TransferQueue.take();
                if (job == null) {
                    break;
                }
                TransferQueue.beginJob(job);
                try {
                    job.execute();
                } finally {
                    // endJob sits in finally so the running list shrinks even when execute throws;
                    // otherwise awaitJobs could wait forever.
                    TransferQueue.endJob(job);
                }
            } catch (AbortedException ae) {
                continue;
            } catch (Throwable th) {
                ErrorLog.log("Processing transfer", th);
            }
        }

    }

}
