/*
 * Writes timestamped log lines to the out stream, which starts as standard output. Transfer
 * messages are prefixed with the direction and the total byte count.
 */
package app.upload;

import arc.utils.DateTime;

import java.io.PrintStream;

public class TransferLog {

    private static PrintStream out = System.out;
    private static boolean verbose = false;

    /**
     * Example: an upload of 2048 bytes gives "upload [2048]".
     */
    private static String describeTransfer(TransferTask transfer) {
        if (transfer.isDownload())
            return "download [" + transfer.getTotalBytes() + "]";
        return "upload [" + transfer.getTotalBytes() + "]";
    }

    public static void logTransfer(TransferTask transfer, String msg) {
        log(describeTransfer(transfer) + " " + msg);
    }

    public static void logTransferError(TransferTask transfer, String msg, Throwable t, boolean stackTrace) {
        logError(describeTransfer(transfer) + " " + msg, t, stackTrace);
    }

    public static void log(String msg) {
        out.println(DateTime.now(true) + ": " + msg);
    }

    /**
     * With stackTrace, the formatted trace follows on new lines; otherwise only ": " and the
     * throwable's message are appended. The leading newline sets the error apart from the output
     * before it.
     */
    public static void logError(String msg, Throwable t, boolean stackTrace) {
        String tp;
        if (stackTrace) {
            tp = "\n" + ErrorLog.format(t);
        } else {
            tp = ": " + t.getMessage();
        }
        out.println("\n" + DateTime.now(true) + ":error: " + msg + tp);
    }
}
