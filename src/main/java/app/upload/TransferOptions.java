/*
 * Holds mutable transfer settings as public fields with defaults: any mode, failing on download
 * conflicts, 10 retries and one thread. HistoryCommands reads verbose to decide whether to print
 * its notes about completed transfers.
 */
package app.upload;

import arc.mf.data.mover.cmdline.Mode;
import arc.mf.data.mover.transfer.DownloadConflictResolution;

import java.util.List;

public class TransferOptions {

    public String path;
    public boolean verbose = false;
    public Mode mode = Mode.ANY;
    public DownloadConflictResolution conflictResolution = DownloadConflictResolution.FAIL;
    public boolean dryRun = false;
    public List includes = null;
    public String destination = null;
    public String filter = null;
    public int maxRetries = 10;
    public int threads = 1;
    public boolean recursive = false;
    public List excludes = null;
    public boolean forceOverwrite = false;
    public boolean skipExisting = false;
    public boolean keepGoing = false;

    public boolean showWatchDetails = false;

}
