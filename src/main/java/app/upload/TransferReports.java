/*
 * Keeps a static list of reporters, one per registered transfer, and adds each one as its
 * transfer's listener so it receives progress events. totals() combines their results, exportCsv
 * writes each reporter's state to one file, and flushAll deletes finished histories. All three
 * walk the list in registration order, so register must run first.
 */
package app.upload;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

public class TransferReports {
    private static List reporters = new LinkedList();

    public static void register(TransferTask aTransfer, TransferOptions settings) {

        // Any task that is not an AssetDownloadTask is cast to UploadJob, so any other type throws
        // ClassCastException here.
        if (aTransfer instanceof AssetDownloadTask) {
            AssetDownloadTask transfer = (AssetDownloadTask) aTransfer;
            DownloadReporter dtc = new DownloadReporter(transfer, settings);
            reporters.add(dtc);
            transfer.addListener(dtc);
        } else {
            UploadJob transfer = (UploadJob) aTransfer;
            UploadReporter dtc = new UploadReporter(transfer, settings);
            reporters.add(dtc);
            transfer.addListener(dtc);
        }
    }


    /**
     * Returns null when no reporter is registered. Each getTotals call blocks until that reporter
     * is done. The first reporter's result is kept as the running total, and merge is called on it
     * for each later result.
     */
    public static TransferResult totals() {
        TransferResult totals = null;
        for (Iterator i = reporters.iterator(); i.hasNext();) {
            TransferReport reporter = (TransferReport) i.next();
            TransferResult report = reporter.getTotals();
            if (totals == null) {
                totals = report;   
            } else {
                totals.merge(report);
            }
        }
        return totals;
    }

    /**
     * Creates any missing parent directories, then returns how many reporters wrote successfully.
     * Any failure is logged, and the count reached so far is returned.
     */
    public static int exportCsv(String aPath) {
        int count = 0;
        File f = new File(aPath);
        File padre = f.getParentFile();
        if (padre != null) {
            padre.mkdirs();
        }
        try {
            FileOutputStream fos = new FileOutputStream(f);
            try {
                PrintStream ps = new PrintStream(fos);
                for (Iterator i = reporters.iterator(); i.hasNext();) {
                    TransferReport reporter = (TransferReport) i.next();
                    if (reporter.writeCsv(ps)) {
                        count++;
                    }
                }
            } finally {
                fos.close();
            }
        } catch (Throwable t) {
            TransferLog.logError("failed to export CSV to: " + aPath, t, true);
        }
        return count;
    }

    /**
     * Flush and destroy the history of every registered transfer that is finished.
     */
    public static void flushAll() throws IOException {
        // An IOException from one reporter stops the loop, so later reporters are not flushed.
        for (Iterator i = reporters.iterator(); i.hasNext();) {
            TransferReport reporter = (TransferReport) i.next();
            reporter.flushHistory();
        }
    }
}
