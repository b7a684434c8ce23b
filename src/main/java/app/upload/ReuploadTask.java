/*
 * Runs one re-upload pass on a dispatcher thread after watching finds changes. It resets the
 * shared progress counters and restarts the job. It then blocks in TransferReports.totals() until
 * every registered reporter is done. Finally it prints the completed, skipped and failed totals
 * with an average rate, and flushes finished histories.
 */
package app.upload;

class ReuploadTask implements Runnable {
    final Stopwatch summary;
    final Uploader uploader;
    
    ReuploadTask(Uploader uploader,Stopwatch summary){
        this.uploader=uploader;
        this.summary=summary;
    }
    @Override
    public void run() {
        // Resets the static counters that onChecksum and printStatus read, so the new pass starts
        // from 0%.
        Uploader.bytesDone=0;
        Uploader.complete=false;
        uploader.transfer.refreshCounts();
        System.out.println("\nFound new changes, re-initiating upload process.");
        uploader.transfer.restart();
        TransferResult totals = TransferReports.totals();
        summary.stop();
        System.out.println(
                "Completed:    " + totals.completedCount() + ", size: "
                + SizeFormat.formatBytes(totals.completedBytes()) + " ["
                + totals.completedBytes() + " byte(s)]");
        if (totals.skippedCount() > 0) {
            System.out.println("Skipped:      " + totals.skippedCount() + ", size: "
                    + SizeFormat.formatBytes(totals.skippedBytes()) + " [" + totals.skippedBytes() + " byte(s)]");
        }
        if (totals.failedCount() > 0) {
            System.out.println("Failed:       " + totals.failedCount() + ", size: "
                    + SizeFormat.formatBytes(totals.failedBytes()) + " [" + totals.failedBytes() + " byte(s)]");
        }
        // The elapsed time is divided by 1000 and one is added, so the divisor is never zero: 2500
        // gives 3.
        System.out.println("Transferred at rate: " + SizeFormat.formatRate(totals.completedBytes(), (summary.getElapsedTime() / 1000) + 1));
        try {
            TransferReports.flushAll();
        } catch (Throwable e) {
            ConsoleErrors.exitWithError("Failed to destroy history", e);
        }
    }
}
