package app.upload;

import java.io.IOException;
import java.io.PrintStream;

/**
 * Common view of download and upload reporters, used by TransferReports to total, export and clean
 * up every registered transfer.
 */
public interface TransferReport {

    /**
     * Get the totals of files/bytes for completed, skipped and failed.
     * Call blocks until transfer results are available.
     *
     */
    TransferResult getTotals();

    /**
     * Write out the current transfer status to CSV.
     *
     * @param aPS - stream to print to
     * @returns true if successful and false otherwise
     */
    boolean writeCsv(PrintStream aPS) throws IOException ;

    /**
     * Flush and destroy history if transfer is finished.
     */
    void flushHistory() throws IOException;
}
