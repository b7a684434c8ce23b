/*
 * Drives a command-line upload from the process-wide instance. upload() validates sources, runs a
 * scan and waits for it, and applies the empty-source and size limits; it then creates or resumes
 * the history and job and listens to the job. In keep-going or watching mode it also schedules a
 * repeating WatchTask and a shutdown hook. Each watch scan feeds rescan, hasChanged and
 * setPendingScan, and resumeUpload then replaces the job's history and dispatches a ReuploadTask.
 * The static bytesDone and complete fields are shared with ReuploadTask, which resets them, and
 * they feed both progress bars.
 */
package app.upload;

import arc.mf.data.mover.transfer.operation.UploadCompletionStatus;

import java.io.File;
import java.util.Collections;
import java.util.List;
import java.util.Timer;

public class Uploader implements UploadListener{

    /**
     * Current watch scan. Only WatchTask sets it, because upload() uses a local scan variable of
     * the same name.
     */
    Transfer scan = null;    
    /**
     * Set while rescan is reporting; a call that finds it set returns at once.
     */
    private boolean busy = false;
    /**
     * A changed watch scan waiting for resumeUpload to apply it. While non-null, it also makes
     * hasChanged compare against this scan's totals.
     */
    private Transfer pendingScan = null;
    UploadJob transfer;
    boolean showWatchDetails=false;
    static long bytesDone;
    static boolean complete=false;
    private static Uploader instance = new Uploader();
    /**
     * True in keep-going or watching mode, where the per-chunk progress bar is not printed.
     */
    private boolean finishOnExit= false;
    /**
     * When true, watch scans are not marked pending and no resume is attempted.
     */
    boolean sizeExceeded=false;
    private boolean failed=false;
    
    public static Uploader getInstance(){
        return instance;
    }
    
    public void upload(UploadSpec options,ServerSession session,String password,TransferOptions settings,UploadSession resumeOptions){
        try {
            // With path context and forceOverwrite both set, only one source is allowed; the
            // exception is rethrown by the catch below.
            if(options.isRequestPathContext() && settings.forceOverwrite && ListUtils.sizeOf(settings.includes)>1){
                throw new Exception("It is not possible to upload multiple sources and send path context.");
            }
            List sources=null;
            File rootFile =null;
            // A resumed upload takes its sources from the saved session, so rootFile stays null.
            if(resumeOptions!=null){
                sources =resumeOptions.getNames(); 
            }else{
                for(String include : (List<String>) settings.includes){
                    File sourceFile = new File(include);
                    if (!sourceFile.exists()) {
                        System.err.println("Error: source not found: " + sourceFile.getAbsolutePath());
                        System.exit(1);
                    }
                    if (sourceFile.isDirectory()) {
                        System.out.println("Uploading directory: " + sourceFile.getAbsolutePath());
                    }else{
                        System.out.println("Uploading file: " + sourceFile.getAbsolutePath());
                    }
                    if (rootFile==null) {
                        rootFile=sourceFile;
                    }
                    sources=ListUtils.append(sources, sourceFile.getAbsolutePath());
                }
            }
            String rootDirectory=null;
            System.out.println();
            if (settings.verbose) {
                System.out.println("Scanning ..");
            }
            Transfer scan=new UploadScan(this, options.getServer().getUuid(), options.getShareId(), settings);
            
            //Scanning upload source(s)
            if(resumeOptions!=null &&resumeOptions.isWatching()){
                // Resumes the saved scan with its mode and names; the else branch scans the source
                // list from scratch.
                scan.resumeAsync(resumeOptions.getMode(), resumeOptions.getNames(), resumeOptions.isResumable(), options.getRestrictions(), false);
            }else{
                scan.startAsync(sources, settings.recursive, options.getRestrictions());
            }
            
            //ScanComplete
            ScanResult2 uris = scan.awaitStatus();
            
            //With -stop-if-no-files, upload stops if the scan found no files.
            if (settings.skipExisting && uris.fileCount()==0) {
                System.err.println("Error: cannot upload empty directory with -stop-if-no-files enabled");
                System.exit(1);
            }
            
            // For a watching resume, an oversized scan only sets sizeExceeded and carries on. That
            // flag blocks the history rewrite below and the pending marking in ScanWatcher. Any
            // other upload over the limit exits with status 1.
            if (options.getMaxSize()!=null) {
                if(resumeOptions!=null && resumeOptions.isWatching()){
                    sizeExceeded=uris.totalBytes()>options.getMaxSize(); 
                    if (sizeExceeded) {
                        System.err.println("Error: maximum upload size exceeded");
                    }
                }else if(uris.totalBytes()>options.getMaxSize()) {
                    System.err.println("Error: maximum upload size exceeded");
                    System.exit(1);
                }
            }
            System.out.println("Uploading: [" + uris.totalCount()
            + " file(s), " + SizeFormat.formatBytes(uris.totalBytes())+ "]");
            if (options.isRequestPathContext() && settings.forceOverwrite) {
                // The root directory is derived from the first source and the configured number of
                // parents.
                rootDirectory=UploadSpec.parentPath(rootFile,options.getNbParents());
            }
            UploadSession historyEntry;
            // There are three paths. A new upload registers with the server and starts a job. A
            // resume whose scan totals differ from the saved ones, within the size limit, rebuilds
            // and commits the history and restarts. Otherwise the saved history is resumed as is.
            if(resumeOptions==null){
                long uploadId=UploadSpec.beginUpload(session, scan.getTimeRemaining(), settings.excludes, rootDirectory);
                historyEntry = TransferHistory.createUpload(session.getConfig(),options, password,
                                    settings.destination, settings.excludes,
                                    options.getSizeLimit2(), uploadId, scan, uris.totalCount(), uris.totalBytes(),
                                    settings.keepGoing,settings.recursive);
                transfer =UploadJob.startWith(session, historyEntry);
            }else{
                if(hasChangedSince(uris, resumeOptions) && !sizeExceeded){
                    historyEntry=TransferHistory.createUpload(session.getConfig(),options, password,
                                    resumeOptions.getLabel2(), resumeOptions.getHeaders(),
                                    options.getSizeLimit2(), resumeOptions.getUploadId(), scan, uris.totalCount(), uris.totalBytes(),
                                    resumeOptions.isWatching(),resumeOptions.isResumable());
                    resumeOptions.commit();
                    System.out.println("Verifier found changes: Upload history updated.");
                    transfer=UploadJob.createAndRestart(session.getConfig(),historyEntry);
                }else{
                    historyEntry=resumeOptions;
                    transfer=UploadJob.createAndResume(session.getConfig(),historyEntry);
                }
            }
            
            //Progress listener
            transfer.addListener(instance);    
            
            // In watching setup, finishOnExit suppresses the per-chunk bar, WatchTask polls for
            // changes, and the hook decides at exit whether to delete the history.
            if(settings.keepGoing || historyEntry.isWatching()){
                finishOnExit=true;
                showWatchDetails=settings.showWatchDetails;
                scheduleWatch(options,transfer.getServer());
                Runtime.getRuntime().addShutdownHook(new ShutdownHook(this));
            }
            
        } catch (Throwable ex) {
            // Rethrows the original throwable unchanged, checked or not, so callers see the real
            // cause.
            throw sneakyThrow(ex);
        }
        
    }
    
    boolean isComplete(){
        // The pass is complete when done bytes, max bytes and offset add up exactly to the job's
        // total; a difference in either direction counts as incomplete.
        if(transfer.getDoneBytes()+transfer.getMaxBytes()+transfer.getOffset()==transfer.getTotalBytes2()){
            return true;
        }else{
            return false;
        }
    }
    
    private void scheduleWatch(UploadSpec options,ServerSession session){
        // new Timer() uses a non-daemon thread, so the watch keeps the JVM alive. The first run is
        // immediate, then one follows each configured interval.
        Timer timer = new Timer();
        timer.scheduleAtFixedRate(new WatchTask(this,options,session),0, DataMoverSettings.getWatchInterval());
    }
    
    synchronized void resumeUpload(ServerSession session){
        // Acts only once the current pass is complete and a changed scan is pending; otherwise the
        // call does nothing and a later watch event retries.
        if (isComplete() && pendingScan!=null) {
            try {
                transfer.getSpec().commit();
            } catch (Throwable ex) {
                ErrorLog.log("Discarding upload history", ex);
            }
            UploadSession resumeOptions = loadHistory(transfer.getAssetInfo());
            // If the new history cannot be built, pendingScan stays set, so the next call tries
            // again.
            if (resumeOptions == null) {
                return;
            }
            transfer.setSpec(resumeOptions);
            pendingScan=null;
            // A stopped job keeps the new history, but no re-upload is dispatched.
            if(!transfer.isStopped()){
                Stopwatch summary=new Stopwatch();
                Dispatcher.dispatch(new ReuploadTask(this, summary));
            }
            
        }
    }
    
    synchronized void setPendingScan(Transfer pendingScan) {
        this.pendingScan = pendingScan;
    }
    
    private synchronized UploadSession loadHistory(UploadSpec options) {
        try {
        // Builds the new history from the current job's settings and the pending scan's totals, so
        // pendingScan must be non-null. Any failure is logged and yields null.
        return TransferHistory.createUpload(transfer.getServer().getConfig(),options, transfer.getSpec().getPassword(),
                transfer.getSpec().getLabel2(), transfer.getItems(),
                options.getSizeLimit2(), transfer.getSpec().getUploadId(), pendingScan, pendingScan.getStatus().totalCount(), pendingScan.getStatus().totalBytes(),
                transfer.isWatching(),transfer.isResumable());
        } catch (Throwable ex) {
            ErrorLog.log(ex);
            return null;
        }
    }

    boolean hasChanged(ScanResult2 uris) {
        UploadSession resumeOptions = transfer.getSpec();
        long expectedByte=resumeOptions.getExpectedBytes();
        long expectedCount=resumeOptions.getExpectedCount();
        // With no expected count or bytes recorded, no change is ever reported. While a scan is
        // pending, its totals replace the saved ones, so a scan equal to the pending one is not a
        // new change. For example, saved values of 10 files and 4000 bytes against a scan of 11
        // files and 4000 bytes return true.
        if (resumeOptions.getExpectedCount() > 0 && resumeOptions.getExpectedBytes() > 0) {
            if (pendingScan != null) {
                expectedByte=pendingScan.getStatus().totalBytes();
                expectedCount=pendingScan.getStatus().totalCount();
            }
            boolean hasChangedCount =! ObjectUtil.equal(uris.totalBytes(), expectedByte);
            boolean hasChangedSize =! ObjectUtil.equal(uris.totalCount(), expectedCount);
            return hasChangedCount || hasChangedSize;
        }
        return false;
    }
    
    private boolean hasChangedSince(ScanResult2 uris,UploadSession resumeOptions) {
        long expectedByte=resumeOptions.getExpectedBytes();
        long expectedCount=resumeOptions.getExpectedCount();
        if (resumeOptions.getExpectedCount() > 0 && resumeOptions.getExpectedBytes() > 0) {
            boolean hasChangedCount =! ObjectUtil.equal(uris.totalBytes(), expectedByte);
            boolean hasChangedSize =! ObjectUtil.equal(uris.totalCount(), expectedCount);
            return hasChangedCount || hasChangedSize;
        }
        return false;
    }

    synchronized void rescan(){
        if(busy==false){
            busy=true;
            // Records whether the scan was running before reporting. If it started during the
            // report, rescan runs once more after busy is cleared, so the new state is reported.
            boolean oldterminationState=scan.isRunning();
            reportScan();
            clearBusy();
            if(scan.isRunning() && oldterminationState==false){
                rescan();
            }
        }
    }

    private synchronized void clearBusy() {
        busy=false;
    }
    
    private void reportScan(){
        if (scan.isDone()) {
            return;
        }
        
        ScanResult2 uris = scan.getStatus();
        printStatus(uris);
        // sizeExceeded is recomputed only when the asset has a maximum; otherwise it keeps its
        // last value.
        Long maxSize = transfer.getAssetInfo().getMaxSize();
        if (maxSize!=null) {
            sizeExceeded=uris.totalBytes()>maxSize; 
        }    
        if (scan.isRunning()){
            if(sizeExceeded){
                System.out.println("Error: Too much data has been found. The maximum upload size is "
                    + SizeFormat.formatBytes(transfer.getAssetInfo().getMaxSize()));
            }
        }else{
            System.out.println("Scanning...");
        }
        if (sizeExceeded) {
            System.out.println("Error: Maximum upload size exceeded");
        }
    }
    
    void printStatus(ScanResult2 uris){
        String status="";
        // Counts are clamped at zero. Zero or one directory takes the singular, but only exactly
        // one file does, so empty counts print as "0 directory, 0 files".
        String directory= String.valueOf(Math.max(0,uris.directoryCount()));
        if(uris.directoryCount()<=1){
            status+=directory+" directory";
        }else{
            status+=directory+" directories";
        }
        status+=", "+String.valueOf(Math.max(0,uris.fileCount()));
        if(uris.fileCount()==1){
            status+=" file";
        }else{
            status+=" files";
        }
        try {
            StringBuilder sb = new StringBuilder();
            sb.append('\r').append(String.format("[%s]", DateType.nowString()))
            .append(scan.isRunning() ? " Watching" :" Scanned")
            .append(":").append(String.format("%s",status)).append(String.format("[%s]", SizeFormat.formatBytes(uris.totalBytes())));
            int progress = 0;
            if(Uploader.bytesDone>0){
                // Progress is the percent of the job's chunk size covered by bytesDone: 500 of
                // 2000 gives 25. complete forces 100.
                progress = (int) (Uploader.bytesDone * 100 / transfer.getChunkSize());
            }
            if(Uploader.complete){
                progress = 100;
            }
            // Padding right-aligns the percent in three columns: 5 gets two spaces, 45 gets one
            // and 100 gets none. The bar has ten cells, one green per 10%, so 45 gives 4 green and
            // 6 white. A percent above 100 makes a negative count, nCopies throws, and the catch
            // prints nothing.
            sb.append(String.join("", Collections.nCopies(progress == 0 ? 2 : 2-(int)Math.log10(progress), " ")))
            .append(String.format(" %d%%[", progress)).append("\u001b[42m")
            .append(String.join("", Collections.nCopies(progress / 10, " ")))
            .append("\u001b[0m").append("\u001b[47m")
            .append(String.join("", Collections.nCopies(10 - progress / 10, " ")))
            .append("\u001b[0m").append("]");
            System.out.print(sb);
        } catch (Throwable e) {
        }
    }
    
    void reportScanCompletion(Transfer scan,TransferOptions options){
        ScanResult2 uris = scan.getStatus();
        String status="";
        // Prints only in verbose mode when at least one entry was found. A running scan prints its
        // totals. A finished one lists only its nonzero directory and file counts, such as "1
        // directory, 3 files", followed by the size.
        if(options.verbose && uris.totalCount() > 0){
            if(scan.isRunning()){
                System.out.println("Scan completed: [" + uris.totalCount() +
            		" file(s), " + SizeFormat.formatBytes(uris.totalBytes()) + "]");
                System.out.println();
            }else{
                String directory= String.valueOf(Math.max(0,uris.directoryCount()));
                if(uris.directoryCount()>0){
                    status+=directory;
                    if(uris.directoryCount()==1){
                        status+=" directory";
                    }else{
                        status+=" directories";
                    }
                }
                 String file= String.valueOf(Math.max(0,uris.fileCount()));
                if(uris.fileCount()>0){
                    if(status.length()!=0){status+=", ";}
                    status+=file;
                    if(uris.fileCount()==1){
                        status+=" file";
                    }else{
                        status+=" files";
                    }
                    status+=" "+SizeFormat.formatBytes(uris.totalBytes());
                }
                System.out.println("  Found: [" + status + "]");
            }
        }
    }

    @Override
    public void onJobStarted(Version event) {
        
    }

    @Override
    public void onPaused() {
        
    }

    @Override
    public void onStopped() {
    
    }

    @Override
    public void onIdle() {
        
    }

    @Override
    public void onActivated() {
        
    }

    @Override
    public void onRestarting() {
        
    }

    @Override
    public void onCancelled() {
        
    }

    @Override
    public void onStart(UploadJob job) {
        
    }

    @Override
    public void onError(UploadJob job, Throwable t) {
        
    }

    @Override
    public void onErrorMessage(UploadJob job, String message, Throwable t) {
        
    }

    @Override
    public void onProgress(UploadJob job, long fileCount, String path, long totalBytes) {
        
    }

    @Override
    public void onEntry(UploadJob job, long index, String path) {
        
    }

    @Override
    public void onChecksum(UploadJob job, long index, long chunkSize) {       
        // Accumulates across the whole pass; the per-chunk bar is printed only outside keep-going
        // and watching mode.
        Uploader.bytesDone+=chunkSize;
        int progress = (int) (Uploader.bytesDone * 100 / transfer.getChunkSize());
        if(!finishOnExit){
            printProgress(progress,Uploader.bytesDone,false);
        }
    }

    @Override
    public void onFailure(UploadJob job, long index, String path, long chunkSize, Throwable t) {
        // Never cleared, so after any failure the final 100% bar is not printed.
        this.failed=true;
    }

    @Override
    public void onComplete(UploadJob job, long index, String path, long chunkSize, UploadCompletionStatus status) {
        
    }

    @Override
    public void onCancel(UploadJob job) {
        // Cancel marks the pass complete for the watch status line. The closing bar, with its
        // newline, is printed only outside watching mode and when no failure was seen.
        Uploader.complete=true;
        if(!finishOnExit && !failed){
            printProgress(100,transfer.getChunkSize(),true);
        }
    }

    @Override
    public void onCancelError(UploadJob job, String message, Throwable t) {
        
    }
    
    private void printProgress(int progress,long bytesDone,boolean finish) {
        try {
            StringBuilder sb = new StringBuilder();
            // Uses the same right-aligned percent as printStatus, but with a fifty-cell bar of one
            // green cell per 2%: 37 gives 18 green and 32 white.
            sb.append('\r').append(String.join("", Collections.nCopies(progress == 0 ? 2 : 2 - (int) Math.log10(progress), " "))).append(String.format(" %d%% [", progress))
            .append("\u001b[42m").append(String.join("", Collections.nCopies(progress / 2, " ")))
            .append("\u001b[0m").append("\u001b[47m").append(String.join("", Collections.nCopies(50 - progress / 2, " ")))
            .append("\u001b[0m").append("]");
            if(finish){
                sb.append('\n');
            }
            System.out.print(sb);
        } catch (Throwable e) {
        }
        
    }

    // Rethrows any throwable without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is erased at runtime, so nothing is checked and the throwable propagates
        // as is. The declared return type lets callers write throw sneakyThrow(ex).
        throw (T) thrown;
    }
}
