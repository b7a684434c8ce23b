/*
 * Loads the locally recorded transfer histories and offers console commands to summarise, list,
 * show, delete, resume or retry them. Every public method loads through ensureLoaded, directly or
 * through the method it delegates to. ensureLoaded fills the shared static entries list once,
 * using TransferHistory.loadAll and HistoryAppender, and later calls reuse that list. Index
 * arguments are positions in that list, matching the [n] numbers the listing methods print. The
 * AndExit and OrFail methods, purgeCompleted, resume and retryFailures end the process with
 * System.exit in some or all paths, so they suit being the last step of a command.
 */
package app.upload;

import arc.utils.DateTime;

import java.io.IOException;
import java.util.Date;
import java.util.List;

public class HistoryCommands {

    /**
     * Set only after loadAll returns, so a load that throws leaves it false and the next call
     * loads again.
     */
    private static boolean initialized;
    /**
     * Raw list of TransferHistory objects; its order fixes the index used by the list, show,
     * delete, resume and retry commands.
     */
    static List entries;

    public static void ensureLoaded() throws IOException {
        if (initialized)
            return;
        // HistoryAppender appends each history that loadAll reports to entries, in the order it
        // arrives.
        TransferHistory.loadAll(new HistoryAppender());
        initialized = true;
    }

    /**
     * Lists every history and then always ends the process with status 0.
     */
    public static void listAllAndExit() throws IOException {
        listHistories();
        System.exit(0);
    }

    /**
     * Prints nothing when there are no entries. Otherwise it counts entries by direction
     * (isTerminal counts as download, as in the listing) and by completion, then prints the total
     * and only the non-zero groups. Example: two finished downloads and one unfinished upload
     * print a total of 3, "Completed downloads: 2" and "Incomplete uploads: 1".
     */
    public static void printSummary() throws IOException {
        ensureLoaded();
        if (CollectionUtils.isEmpty(entries))
            return;
        int completedDownloads = 0;
        int incompleteDownloads = 0;
        int completedUploads = 0;
        int incompleteUploads = 0;
        int total = 0;
        for (TransferHistory x : (List<TransferHistory>) entries) {
            x.getTransfer();
            if (x.isTerminal()) {
                if (x.isFinished())
                    completedDownloads ++;
                else
                    incompleteDownloads ++;
            } else {
                if (x.isFinished())
                    completedUploads ++;
                else
                    incompleteUploads ++;
            }
            total ++;
        }
        System.out.println();
        System.out.println("History:");
        System.out.println();
        System.out.println("  There are " + total + " recorded transfer(s)");
        System.out.println();
        if (completedDownloads > 0)
            System.out.println("     Completed downloads:  " + completedDownloads);
        if (incompleteDownloads > 0)
            System.out.println("     Incomplete downloads: " + incompleteDownloads);
        System.out.println();
        if (completedUploads > 0)
            System.out.println("     Completed uploads:    " + completedUploads);
        if (incompleteUploads > 0)
            System.out.println("     Incomplete uploads:   " + incompleteUploads);
    }

    public static void listHistories() throws IOException {
        ensureLoaded();
        // The count line is printed even with no histories, whereas printSummary and listEntries
        // print nothing in that case.
        System.out.println("There are " + CollectionUtils.sizeOf(entries) + " histories");
        if (CollectionUtils.isEmpty(entries))
            return;
        System.out.println();
        System.out.println("History:");
        int index = 0;
        for (TransferHistory x : (List<TransferHistory>) entries) {
            Share share = x.getTransfer();
            String state = x.isFinished() ? "complete" : "incomplete";
            String name = share.hasName() ? share.getName() : "";
            // index ++ inside the concatenation prints the current value and then advances it, so
            // the first entry shows as [0].
            System.out.println("  [" + index ++  + "]: " + (x.isTerminal() ? "download" : "upload") + ": id="
                    + share.getShareId() + ": " + name
                    + " [" + state + "]");
        }
    }

    /**
     * Shows one entry, or all of them when index is null, then exits with status 0.
     */
    public static void listEntryAndExit(Integer index) throws IOException {
        listEntries(index);
        System.exit(0);
    }

    /**
     * A null index prints every entry, otherwise only the entry at that position. An index at or
     * past the end still prints the header, because the header comes before the bounds check.
     */
    public static void listEntries(Integer index) throws IOException {
        ensureLoaded();
        if (CollectionUtils.isEmpty(entries))
            return;
        System.out.println();
        System.out.println("History:");
        System.out.println();
        if (index == null) {
            int i = 0;
            for (TransferHistory x : (List<TransferHistory>) entries) {
                printEntry(i, x);
                i ++;
            }
        } else {
            if (index >= entries.size())
                return;
            TransferHistory x = (TransferHistory) entries.get(index);
            printEntry(index, x);
        }
    }

    /**
     * Prints the same heading line as listHistories, then the server name, description,
     * timestamps, validity window and the counters for the entry's direction. The casts rely on
     * isTerminal entries being DownloadJournal and all others UploadSession.
     */
    private static void printEntry(int index, TransferHistory x) {
        Share share = x.getTransfer();
        String state = x.isFinished() ? "complete" : "incomplete";
        String name = share.hasName() ? share.getName() : "";
        System.out.println("  [" + index + "]: " + (x.isTerminal() ? "download" : "upload") + ": id="
                + share.getShareId() + ": " + name
                + " [" + state + "]");
        Server server = share.getServer();
        if (server.hasName())
            System.out.println("       " + server.getName());
        if (share.getDescription() != null) {
            System.out.println();
            System.out.println("       " + share.getDescription());
        }
        System.out.println();
        System.out.println("       Created:   " + DateTime.format(new Date(x.getUpdateTime())));
        // Finished entries show their completion time in place of the validity line; validity is
        // shown only for unfinished entries whose share has one.
        if (x.isFinished())
            System.out.println("       Completed: " + DateTime.format(new Date(x.getCompleteTime())));
        else if (share.hasValidity()) {
            StringBuffer buffer = new StringBuffer();
            buffer.append("       ");
            buffer.append("Valid ");
            // Both ends give "Valid from A to B", a start alone gives "Valid from A", and any
            // other case prints only the end as "Valid to B". The bracketed status comes from
            // isValid.
            if (share.getValidFrom() != null && share.getValidTo() != null) {
                buffer.append("from " + DateTime.format(share.getValidFrom())
                        + " to " + DateTime.format(share.getValidTo()));
            } else if (share.getValidFrom() != null) {
                buffer.append("from " + DateTime.format(share.getValidFrom()));
            } else {
                buffer.append("to " + DateTime.format(share.getValidTo()));
            }
            buffer.append(" [");
            if (share.isValid())
                buffer.append("ok");
            else
                buffer.append("invalid");
            buffer.append("]");
            System.out.println(buffer.toString());
        }
        if (x.isTerminal()) {
            System.out.println();
            DownloadJournal download = (DownloadJournal) x;
            System.out.println("       " + download.getFileCount() + " file(s) " + SizeFormat.formatBytes(download.getTotalBytes())
                    + " to " + download.getRootPath());
            System.out.println();
            // Skipped items count as downloaded, so 3 completed and 2 skipped print "5 item(s)".
            System.out.println("       Downloaded: " + (download.getCompletedCount() + download.getSkippedCount())
                    + " item(s) " + SizeFormat.formatBytes(download.getDownloadedBytes()));
            if (download.getFailedCount() > 0L)
                System.out.println("       Failed:     " + download.getFailedCount()
                        + " item(s) " + SizeFormat.formatBytes(download.getFailedBytes()));
        } else {
            System.out.println();
            UploadSession upload = (UploadSession) x;
            System.out.println("       " + upload.getFileCount() + " file(s) " + SizeFormat.formatBytes(upload.getExpectedBytes()));
            System.out.println();
            // Files and directories are summed, so 4 files and 1 directory print "5 item(s)". The
            // Failed line below uses the block count with the skipped bytes and appears only when
            // that count is above zero.
            System.out.println("       Uploaded:   " + (upload.getCompletedFileCount() + upload.getCompletedDirectoryCount())
                    + " item(s) " + SizeFormat.formatBytes(upload.getAcknowledgedBytes()));
            if (upload.getBlockCount() > 0L)
                System.out.println("       Failed:     " + upload.getBlockCount()
                        + " item(s) " + SizeFormat.formatBytes(upload.getSkippedBytes()));
        }
        System.out.println();
    }

    /**
     * Exits with status 0 after a successful delete; otherwise reports the index on stderr and
     * exits with status 1.
     */
    public static void deleteEntryOrFail(int index) throws IOException {
        if (deleteEntry(index))
            System.exit(0);
        System.err.println("Error: No history entry found: " + index);
        System.exit(1);
    }

    /**
     * Returns false when there are no entries or the index is at or past the end. Otherwise it
     * removes the selection named after the entry's file, then the entry itself, and returns true.
     */
    public static boolean deleteEntry(int index) throws IOException {
        ensureLoaded();
        if (CollectionUtils.isEmpty(entries))
            return false;
        if (index >= entries.size())
            return false;
        TransferHistory entry = (TransferHistory)entries.get(index);
        // a download's selection goes with it, so that a later download of the same id does not take it
        SelectionFile.deleteSelection(entry.getFile().getName());
        entry.delete();
        return true;
    }

    /**
     * Always exits with status 0, after reporting how many finished entries were deleted,
     * including 0.
     */
    public static void purgeCompleted() throws IOException {
        int deleted = deleteCompleted();
        System.out.println("Deleted " + deleted + " history entries");
        System.exit(0);
    }

    /**
     * Deletes each finished entry together with its selection, as deleteEntry does, and leaves
     * unfinished entries in place; returns how many were deleted.
     */
    public static int deleteCompleted() throws IOException {
        ensureLoaded();
        if (CollectionUtils.isEmpty(entries))
            return 0;
        int count = 0;
        for (TransferHistory x : (List<TransferHistory>) entries) {
            if (x.isFinished()) {
                SelectionFile.deleteSelection(x.getFile().getName());
                x.delete();
                count ++;
            }
        }
        return count;
    }

    /**
     * Exits with status 1 when the index is out of range, with 0 when tryFinish reports the
     * transfer complete, and with 1 when the processed count already reaches the total. Only
     * otherwise does it connect and hand a ResumeTransferAction to ShareableRemote.transfer.
     */
    public static void resume(Integer index, TransferOptions options) throws IOException {
        ensureLoaded();
        if (CollectionUtils.isEmpty(entries) || index >= entries.size()) {
            System.err.println("error: history not found: " + index);
            System.exit(1);
        }
        TransferHistory x = (TransferHistory)entries.get(index);
        if (x.tryFinish()) {
            if (options.verbose)
                System.out.println("Already completed");
            System.exit(0);
        }
        // Example: a chunk count of 10 against a total size of 10 leaves nothing to resume. Any
        // block count above zero is then reported as failures before the exit.
        if (x.getChunkCount() >= x.getTotalSize()) {
            if (options.verbose)
                System.out.println("Already processed all files: " + x.getChunkCount() + " of " + x.getTotalSize());
            if (x.getBlockCount() > 0L)
                System.out.println("All files processed - there are " + x.getBlockCount() + " failures out of "
                        + x.getChunkCount() + " processed.");
            System.exit(1);
        }
        ServerSession session = ShareableRemote.connect(x.getInfo());
        // The dictionary service gets this session only for active histories; the transfer below
        // uses the session either way.
        if (x.isActive())
            DictionaryService.getInstance().setConnection(session);
        ShareableRemote.transfer(session, new ResumeTransferAction(x), options);
    }

    /**
     * Makes the same range and tryFinish checks as resume. It then exits with status 1 when the
     * block count is zero, instead of checking progress, and passes a RetryFailedTransferAction.
     */
    public static void retryFailures(Integer index, TransferOptions options) throws IOException {
        ensureLoaded();
        if (CollectionUtils.isEmpty(entries) || index >= entries.size()) {
            System.err.println("error: history not found: " + index);
            System.exit(1);
        }
        TransferHistory x = (TransferHistory)entries.get(index);
        if (x.tryFinish()) {
            if (options.verbose)
                System.out.println("Already completed");
            System.exit(0);
        }
        if (x.getBlockCount() == 0L) {
            System.out.println("There are no failures.");
            System.exit(1);
        }
        ServerSession session = ShareableRemote.connect(x.getInfo());
        if (x.isActive())
            DictionaryService.getInstance().setConnection(session);
        ShareableRemote.transfer(session, new RetryFailedTransferAction(x), options);
    }
}
