/*
 * Drives one upload session against a server as a work source for TransferQueue. start, isFinished
 * (which resumes) and restart queue the job, and the queue then calls nextJob. nextJob hands out
 * returned tasks first; otherwise it reads the next entry and registers new entries with the
 * session. Each UploadTask reports back through onUploaded, onUploadedWithSize, onFailed or
 * onChunkDone, which update shared counters. Once the source is exhausted and done plus failed
 * entries reach the total, markUploadEnded tells the server the upload is over. Flags and counters
 * are guarded by the job's monitor.
 */
package app.upload;

import arc.exception.AbortedException;
import arc.mf.client.ServerClient;
import arc.mf.client.ServerClient.ExAuthenticationFailure;
import arc.mf.client.ServerClient.ExAuthenticationFailureAttemptsRemain;
import arc.mf.client.ServerClient.ExAuthenticationFailureLocked;
import arc.mf.client.ServerClient.ExAuthenticationFailureMultiFactorEnrolRequired;
import arc.mf.client.ServerClient.ExAuthenticationFailureZeroAttemptsRemain;
import arc.mf.client.ServerClient.ExAuthenticationPasswordExpired;
import arc.mf.client.ServerClient.ExLoginIdentityFailure;
import arc.mf.client.ServerClient.ExNoLicence;
import arc.mf.client.ServerClient.ExNotAuthorized;
import arc.mf.client.ServerClient.ExNotConnected;
import arc.mf.client.ServerClient.ExOutputMismatch;
import arc.mf.client.ServerClient.ExServer;
import arc.mf.data.mover.transfer.operation.UploadCompletionStatus;

import java.io.IOException;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class UploadJob implements TransferTask {
    private long startTime;
    private ServerSession server;
    private UploadSession spec;
    private List extraArgs;
    /**
     * Tasks returned through markChunkDone; nextJob hands these out again before it reads any new
     * entry.
     */
    private LinkedList pendingTasks = new LinkedList();
    /**
     * Entry source; it is null until start or resume opens one, and nextJob yields nothing while
     * it is null.
     */
    private EntrySource chunks;
    /**
     * Set only by abort; after that, checkAborted throws, so the notifications that call it raise
     * AbortedException.
     */
    private boolean aborted = false;
    /**
     * True once the entry source has returned no more entries, or set at construction when the
     * session is already finished.
     */
    private boolean exhausted = false;
    /**
     * Set once by tryBeginFinish; after that, checkAborted returns false, which mutes the gated
     * notifications, and nextJob returns null.
     */
    private boolean stopped = false;
    /**
     * True while the job is not handed to the queue (new, paused or shut down); nextJob returns
     * null while it is set.
     */
    private boolean ready = true;
    private boolean finished = false;
    /**
     * Entry total from the session; isComplete compares done plus failed entries against it.
     */
    private long totalCount;
    private long chunkCount;
    private boolean watching;
    private boolean resumable;
    private long doneCount;
    private long doneBytes;
    private long failedCount;
    /**
     * Tasks handed out by nextJob and not yet reported. drainWaiters and takeWaiters count threads
     * blocked in awaitIdle and awaitActivity, so notifyAll runs only when someone waits.
     */
    private int activeCount = 0;
    private int drainWaiters = 0;
    private int takeWaiters = 0;
    private LinkedList listeners = new LinkedList();

    /**
     * Seeds counters from the stored session so a reopened upload continues: doneCount is
     * completed plus symlink entries, failures come from the block count, and a finished session
     * starts exhausted.
     */
    protected UploadJob(ServerSession server, UploadSession spec) {
        this.startTime = TransferEvents.nextId();
        this.server = server;
        this.spec = spec;
        this.exhausted = spec.isFinished();
        this.doneCount = spec.getCompletedCount() + spec.getSymlinkCount();
        this.doneBytes = spec.getSymlinkCount();
        this.failedCount = spec.getBlockCount();
        this.totalCount = spec.getTotalBytes();
        this.chunkCount = spec.getTotalChunks();
        this.watching = spec.isWatching();
        this.resumable = spec.isResumable();
    }

    @Override
    public boolean isDownload() {
        return false;
    }

    @Override
    public long getTotalBytes() {
        return this.startTime;
    }

    public ServerSession getServer() {
        return this.server;
    }

    public UploadSession getSpec() {
        return this.spec;
    }

    public void setSpec(UploadSession spec) {
        this.spec = spec;
    }

    public String getServerName() {
        return this.server.getHost();
    }

    public UploadSpec getAssetInfo() {
        return this.spec.getUploadSpec();
    }

    public long getUploadId() {
        return this.spec.getUploadId();
    }

    public List getFiles() {
        return this.spec.getNames();
    }

    public List getItems() {
        return this.spec.getHeaders();
    }

    /**
     * Does nothing once finished or while already queued (ready false). The output is opened
     * before the version gate, so the job has an entry source either way.
     */
    public void start() {
        if (this.finished) {
            return;
        }
        if (!this.isReady()) {
            return;
        }
        Version requiredVersion = DataMoverSettings.getUploadStartTime();
        try {
            this.chunks = this.spec.getSettings().openOutput();
            // When an upload start version is set and the running version is not newer, the job
            // stays unqueued, and listeners and UpdateEvents learn which version it waits for.
            if (requiredVersion != null && !Version.current().isNewerThan(requiredVersion)) {
                this.setReady(true);
                this.notifyJobStarted(requiredVersion);
                UpdateEvents.fireUpdate(this, requiredVersion);
                return;
            }
            // Clearing ready before submitting lets nextJob serve the queue as soon as the queue
            // asks.
            this.setReady(false);
            this.notifyActivated();
            TransferQueue.submit(this);
        }
        catch (Throwable ex) {
            this.fail("Failed to begin", ex);
        }
    }

    public synchronized boolean isReady() {
        return this.ready;
    }

    public synchronized boolean isActive() {
        return this.ready && !this.finished && !this.aborted;
    }

    public boolean isPaused() {
        Version startTime = DataMoverSettings.getUploadStartTime();
        return startTime != null && !Version.current().isNewerThan(startTime);
    }

    public boolean needsVerify() {
        return this.isWatching();
    }

    public synchronized boolean isBusy() {
        return !this.ready && !this.finished;
    }

    public synchronized boolean isStopped() {
        if (this.ready || this.aborted) {
            return true;
        }
        return false;
    }

    public synchronized boolean canProceed() {
        return this.isStopped();
    }

    public synchronized boolean hasActive() {
        return this.activeCount > 0;
    }

    private synchronized void setReady(boolean ready) {
        this.ready = ready;
    }

    /**
     * Only a queued job is shut down; a ready one is already idle.
     */
    @Override
    public void cancel() {
        if (this.isReady()) {
            return;
        }
        this.shutdown();
    }

    /**
     * Order matters: ready is set first so nextJob stops handing out tasks, then the job leaves
     * the queue, and listeners hear it stopped only after in-flight tasks have reported back.
     */
    private void shutdown() {
        this.setReady(true);
        TransferQueue.withdraw(this);
        this.notifyPaused();
        this.awaitIdle();
        this.notifyStopped();
    }

    /**
     * Blocks until activeCount is zero, ignoring interrupts. wait releases the monitor, so tasks
     * can still report through recordOutcome or markChunkDone, which wake this thread.
     */
    private synchronized void awaitIdle() {
        if (this.activeCount > 0) {
            ++this.drainWaiters;
            try {
                while (this.activeCount > 0) {
                    try {
                        this.wait();
                    }
                    catch (Throwable ex) {}
                }
            }
            finally {
                --this.drainWaiters;
            }
        }
    }

    /**
     * Blocks until nextJob hands out a task, which wakes it through takeWaiters; returns at once
     * when isComplete already holds.
     */
    private synchronized void awaitActivity() {
        if (this.activeCount == 0) {
            ++this.takeWaiters;
            try {
                while (this.activeCount == 0) {
                    if (this.isComplete()) {
                        return;
                    }
                    try {
                        this.wait();
                    }
                    catch (Throwable ex) {}
                }
            }
            finally {
                --this.takeWaiters;
            }
        }
    }

    /**
     * Reuses a live connection; otherwise it logs on with the session password and relays logon
     * errors to listeners. A failed logon disconnects, leaves the queue and reports a pause, then
     * returns false.
     */
    private boolean ensureConnected() {
        if (this.server.hasServer()) {
            return true;
        }
        if (this.server.logon(this.spec.getPassword(), new UploadJobCallback(this))) {
            return true;
        }
        this.server.disconnect();
        TransferQueue.withdraw(this);
        this.notifyPaused();
        return false;
    }

    /**
     * Needs a connection and a successful ping before it touches any state. A new entry source is
     * built only when none exists or on restart: restart reloads all entries and clears failures,
     * while a plain resume continues from the progress entries. Any exception is reported as
     * Cannot resume and gives false.
     */
    private synchronized boolean resume(boolean restart) {
        try {
            if (!this.ensureConnected()) {
                return false;
            }
            if (!this.server.ping(new UploadJobLogCallback(this))) {
                return false;
            }
            this.notifyResumed();
            if (this.chunks == null || restart) {
                List entries = restart ? this.spec.loadEntries() : this.spec.getProgressEntries();
                this.chunks = this.createChunks(entries);
                this.exhausted = false;
                if (restart) {
                    this.failedCount = 0L;
                }
            }
            return true;
        }
        catch (Throwable ex) {
            this.fail("Cannot resume", ex);
            return false;
        }
    }

    /**
     * Resumes and queues the job, blocks until the queue takes a first task or the job is
     * complete, then reports idle. If resuming fails, the job is shut down and false is returned.
     */
    @Override
    public boolean isFinished() {
        if (this.resume(false)) {
            this.setReady(false);
            TransferQueue.submit(this);
            this.notifyActivated();
            this.awaitActivity();
            this.notifyFinishedState();
            return true;
        }
        this.shutdown();
        return false;
    }

    /**
     * Resets the job, then the session through resetTransient for a watching job or resetCounters
     * otherwise, and rebuilds the entry source from scratch. Unlike isFinished it does not wait
     * for the first task; on failure the job stays unqueued and paused.
     */
    public void restart() {
        this.reset();
        if (this.isWatching()) {
            this.spec.resetTransient();
        } else {
            this.spec.resetCounters();
        }
        this.notifyRestarting();
        if (this.resume(true)) {
            this.setReady(false);
            TransferQueue.submit(this);
            this.notifyActivated();
            this.notifyFinishedState();
        } else {
            TransferQueue.withdraw(this);
            this.setReady(true);
            this.notifyPaused();
        }
    }

    /**
     * Runs shutdown first, so no task is still in flight, then drops pending tasks and the entry
     * source and clears every flag and the failure count.
     */
    public synchronized void reset() {
        this.shutdown();
        this.pendingTasks.clear();
        this.chunks = null;
        this.exhausted = false;
        this.aborted = false;
        this.stopped = false;
        this.ready = true;
        this.failedCount = 0L;
        // Keeps doneBytes at the session total once it has reached it, else resets it to the
        // symlink count; with a total of 10, 12 becomes 10 and 4 becomes the symlink count.
        this.doneBytes = this.doneBytes >= this.spec.getTotalBytes() ? this.spec.getTotalBytes() : this.spec.getSymlinkCount();
        this.finished = false;
    }

    /**
     * Without an entry list, the source is loaded from the settings at the session's last
     * activity; with one, the listed entries are iterated over newly opened output.
     */
    private EntrySource createChunks(List entries) throws IOException {
        if (entries == null) {
            long lastActivity = this.spec.getLastActivity();
            return this.spec.getSettings().loadFrom(lastActivity);
        }
        return new EntryIterator(this.spec.getSettings().openOutput(), entries);
    }

    /**
     * After this, every checkAborted call throws, nextJob returns null and the session is deleted;
     * a failed delete is ignored.
     */
    public synchronized void abort() {
        this.aborted = true;
        TransferQueue.withdraw(this);
        try {
            this.spec.delete();
        }
        catch (IOException ex) {
        }
    }

    /**
     * Returns true only for the first caller, so the cancel notice in expire is sent once.
     */
    private synchronized boolean tryBeginFinish() {
        if (this.stopped) {
            return false;
        }
        this.stopped = true;
        return true;
    }

    /**
     * Gate for listener notifications: throws when aborted, returns false once stopped, and true
     * otherwise.
     */
    private synchronized boolean checkAborted() {
        if (this.aborted) {
            throw new AbortedException();
        }
        if (this.stopped) {
            return false;
        }
        return true;
    }

    /**
     * Called by the queue for work. Returns null when the job is aborted, stopped, ready,
     * exhausted or has no source. Any task returned has raised activeCount and woken a blocked
     * awaitActivity.
     */
    @Override
    public synchronized TransferJob nextJob() throws IOException {
        if (this.aborted || this.stopped || this.ready) {
            return null;
        }
        if (ListUtils.notEmpty(this.pendingTasks)) {
            ++this.activeCount;
            if (this.takeWaiters > 0) {
                this.notifyAll();
            }
            return (TransferJob)this.pendingTasks.pop();
        }
        if (this.exhausted) {
            return null;
        }
        if (this.chunks == null) {
            return null;
        }
        // Reaching the end of the source finalizes the job if every entry is already accounted
        // for.
        TransferEntry entry = this.chunks.next();
        if (entry == null) {
            this.exhausted = true;
            switch (this.computeState()) {
                // Case 2 marks the session complete and falls through, so both states end the
                // upload; state 1 leaves the ending to the last task report.
                case 2: 
                    this.spec.markComplete();
                case 3: {
                    this.markUploadEnded();
                }
            }
            return null;
        }
        // An existing segment at this offset means the entry was registered earlier, so its id and
        // saved progress are reused instead of adding it again.
        SegmentInfo segment = this.spec.findActiveUpload(entry.getOffset());
        boolean isNew = segment == null;
        // Directories get an id from addDirectory and start with no saved time or type.
        if (entry.isDirectory()) {
            long fileId;
            if (segment == null) {
                fileId = this.spec.addDirectory(entry.getOffset(), entry.getPath().toString());
            } else {
                fileId = segment.getPosition();
            }
            ++this.activeCount;
            if (this.takeWaiters > 0) {
                this.notifyAll();
            }
            return new UploadTask(this, fileId, entry, isNew, 0L, 0);
        }
        long id;
        // New entries are registered as a symlink or a file with their size; the returned id
        // identifies the entry to the task.
        if (segment == null) {
            id = entry.isSymlink() ? this.spec.addSymlink(entry.getOffset(), entry.getPath().toString(), entry.getSize()) : this.spec.addFile(entry.getOffset(), entry.getPath().toString(), entry.getSize());
        } else {
            id = segment.getPosition();
        }
        long time = 0L;
        int i = 0;
        // Only a known segment supplies a saved time and type; new entries start at 0.
        if (segment != null) {
            time = segment.getTime();
            i = segment.getType();
        }
        ++this.activeCount;
        if (this.takeWaiters > 0) {
            this.notifyAll();
        }
        return new UploadTask(this, id, entry, isNew, time, i);
    }

    @Override
    public synchronized int getPriority() {
        return this.activeCount;
    }

    /**
     * Each factory announces the job through TransferEvents before acting on it.
     */
    public static UploadJob startWith(ServerSession server, UploadSession spec) {
        UploadJob job = new UploadJob(server, spec);
        TransferEvents.fireEvent(job);
        job.start();
        return job;
    }

    public static UploadJob createAndHalt(SharingToken token, UploadSession spec) {
        UploadJob job = new UploadJob(new ServerSession(token), spec);
        TransferEvents.fireEvent(job);
        // A new job has ready set, so cancel returns at once: the job is created but never queued.
        job.cancel();
        return job;
    }

    public static UploadJob createAndResume(SharingToken token, UploadSession spec) {
        UploadJob job = new UploadJob(new ServerSession(token), spec);
        TransferEvents.fireEvent(job);
        // isFinished here resumes the job, queues it and waits for the first task.
        job.isFinished();
        return job;
    }

    public static UploadJob createAndRestart(SharingToken token, UploadSession spec) {
        UploadJob job = new UploadJob(new ServerSession(token), spec);
        TransferEvents.fireEvent(job);
        job.restart();
        return job;
    }

    /**
     * Counts one finished task, wakes shutdown when the last in-flight task returns, and returns
     * the resulting state for the caller to act on.
     */
    private synchronized int recordOutcome(boolean success) {
        if (success) {
            ++this.doneCount;
        } else {
            ++this.failedCount;
        }
        --this.activeCount;
        if (this.drainWaiters > 0 && this.activeCount == 0) {
            this.notifyAll();
        }
        return this.computeState();
    }

    /**
     * Counts failures as done: with 7 done, 3 failed and a total of 10, the job is complete.
     */
    private synchronized boolean isComplete() {
        return this.doneCount + this.failedCount >= this.totalCount;
    }

    public synchronized void refreshCounts() {
        this.doneBytes = this.spec.getSymlinkCount();
        this.doneCount = this.spec.getCompletedCount() + this.doneBytes;
        this.failedCount = this.spec.getBlockCount();
        this.totalCount = this.spec.getTotalBytes();
        this.chunkCount = this.spec.getTotalChunks();
    }

    // 1: still running, 2: all entries done without failures, 3: all entries done with failures
    private synchronized int computeState() {
        // Both conditions are needed: the counts alone do not end the job until the source has
        // reported its end.
        if (this.isComplete() && this.exhausted) {
            return this.failedCount == 0L ? 2 : 3;
        }
        return 1;
    }

    public synchronized void addListener(UploadListener l) {
        this.listeners.add(l);
    }

    /**
     * The snapshot is taken under the lock, so listeners run without holding the monitor and can
     * be added during a notification.
     */
    private synchronized List copyListeners() {
        return new ArrayList(this.listeners);
    }

    protected void notifyResumed() {
        List<UploadListener> copy = this.copyListeners();
        for (UploadListener l : copy) {
            l.onStart(this);
        }
    }

    protected void notifyFailed(String message, Throwable ex) {
        List<UploadListener> copy = this.copyListeners();
        for (UploadListener l : copy) {
            l.onErrorMessage(this, message, ex);
        }
    }

    protected void notifyError(Throwable ex) {
        List<UploadListener> copy = this.copyListeners();
        for (UploadListener l : copy) {
            l.onError(this, ex);
        }
    }

    /**
     * Like the other gated notifications it goes through checkAborted: an aborted job throws and a
     * stopped one stays silent.
     */
    protected void notifyProgress(long id, String path, long bytes) {
        if (!this.checkAborted()) {
            return;
        }
        List<UploadListener> copy = this.copyListeners();
        for (UploadListener l : copy) {
            l.onProgress(this, id, path, bytes);
        }
    }

    /**
     * Returns false for a task that is already pending, so a repeated report neither lowers
     * activeCount twice nor notifies twice. Otherwise the task is queued for reissue and no longer
     * counts as in flight.
     */
    private synchronized boolean markChunkDone(UploadTask task) {
        if (this.pendingTasks.contains(task)) {
            return false;
        }
        this.pendingTasks.add(task);
        --this.activeCount;
        if (this.drainWaiters > 0 && this.activeCount == 0) {
            this.notifyAll();
        }
        return true;
    }

    public void onChunkDone(UploadTask task, long id, String path) {
        if (this.markChunkDone(task)) {
            List<UploadListener> copy = this.copyListeners();
            for (UploadListener l : copy) {
                l.onEntry(this, id, path);
            }
        }
    }

    protected void notifyPaused() {
        if (!this.checkAborted()) {
            return;
        }
        List<UploadListener> copy = this.copyListeners();
        for (UploadListener l : copy) {
            l.onPaused();
        }
    }

    protected void notifyStopped() {
        if (!this.checkAborted()) {
            return;
        }
        List<UploadListener> copy = this.copyListeners();
        for (UploadListener l : copy) {
            l.onStopped();
        }
    }

    protected void notifyJobStarted(Version version) {
        if (!this.checkAborted()) {
            return;
        }
        List<UploadListener> copy = this.copyListeners();
        for (UploadListener l : copy) {
            l.onJobStarted(version);
        }
    }

    protected void notifyActivated() {
        if (!this.checkAborted()) {
            return;
        }
        List<UploadListener> copy = this.copyListeners();
        for (UploadListener l : copy) {
            l.onActivated();
        }
    }

    protected void notifyFinishedState() {
        List<UploadListener> copy = this.copyListeners();
        for (UploadListener l : copy) {
            l.onIdle();
        }
    }

    protected void notifyRestarting() {
        if (!this.checkAborted()) {
            return;
        }
        List<UploadListener> copy = this.copyListeners();
        for (UploadListener l : copy) {
            l.onRestarting();
        }
    }

    protected void notifyCancelled() {
        List<UploadListener> copy = this.copyListeners();
        for (UploadListener l : copy) {
            l.onCancelled();
        }
    }

    protected void notifyTotals(long bytes, long total) {
        if (!this.checkAborted()) {
            return;
        }
        List<UploadListener> copy = this.copyListeners();
        for (UploadListener l : copy) {
            l.onChecksum(this, bytes, total);
        }
    }

    /**
     * Listeners hear of the upload before it is counted. State 2 marks the session complete,
     * reports any failure to do so, and still ends the upload; state 3 only ends it.
     */
    protected void onUploaded(long id, String path, UploadCompletionStatus status) {
        if (!this.checkAborted()) {
            return;
        }
        List<UploadListener> copy = this.copyListeners();
        for (UploadListener l : copy) {
            l.onComplete(this, id, path, 0L, status);
        }
        switch (this.recordOutcome(true)) {
            case 2: {
                try {
                    this.spec.markComplete();
                }
                catch (Throwable ex) {
                    this.fail("Cannot mark as fully completed", ex);
                }
                this.markUploadEnded();
                break;
            }
            case 3: {
                this.markUploadEnded();
            }
        }
    }

    protected void onUploadedWithSize(long id, String path, long size, UploadCompletionStatus status) {
        if (!this.checkAborted()) {
            return;
        }
        List<UploadListener> copy = this.copyListeners();
        for (UploadListener l : copy) {
            l.onComplete(this, id, path, size, status);
        }
        if (status == UploadCompletionStatus.UNCHANGED) {
            synchronized (this) {
                ++this.doneBytes;
            }
        }
        switch (this.recordOutcome(true)) {
            case 2: {
                try {
                    this.spec.markComplete();
                }
                catch (Throwable ex) {
                    this.fail("Cannot mark as fully completed", ex);
                }
                this.markUploadEnded();
                break;
            }
            case 3: {
                this.markUploadEnded();
            }
        }
    }

    /**
     * The first call stops the job and sends the cancel notice; every call reports the expiry as
     * an error.
     */
    protected void expire() {
        if (this.tryBeginFinish()) {
            this.notifyCancelled();
        }
        List<UploadListener> copy = this.copyListeners();
        for (UploadListener l : copy) {
            l.onCancelError(this, "Upload has expired and is no longer available", null);
        }
    }

    public void fail(String str, Throwable ex) {
        List<UploadListener> copy = this.copyListeners();
        for (UploadListener l : copy) {
            l.onCancelError(this, str, ex);
        }
    }

    public void onFailed(long id, String path, long size, Throwable ex) {
        List<UploadListener> copy = this.copyListeners();
        for (UploadListener l : copy) {
            l.onFailure(this, id, path, size, ex);
        }
        // After a failure failedCount is positive, so state 2 cannot occur; state 3 ends the
        // upload.
        switch (this.recordOutcome(false)) {
            case 3: {
                this.markUploadEnded();
            }
        }
    }

    /**
     * Sends upload-id and, under an args list, every item whose value is not null to the
     * end-of-upload service. A server error is reported, but listeners still get onCancel and
     * finished is still set.
     */
    protected synchronized void markUploadEnded() {
        try {
            ServerCall call = this.server.newRequest("asset.shareable.self.upload.end");
            SettingsWriter args = new SettingsWriter("args");
            args.add("upload-id", this.getUploadId());
            List list = this.getItems();
            if (list != null) {
                args.beginList("args");
                for (Object object : list) {
                    NamedEntry entry = (NamedEntry)object;
                    if (entry.getValue() == null) continue;
                    args.add(entry.getName(), entry.getValue());
                }
                args.endList();
            }
            call.execute(args.document());
            call.execute();
        }
        catch (Throwable ex) {
            this.fail("Indicating end of upload", ex);
        }
        List<UploadListener> copy = this.copyListeners();
        for (UploadListener l : copy) {
            l.onCancel(this);
        }
        this.finished = true;
    }

    public long getTotalBytes2() {
        return this.spec.getTotalBytes();
    }

    public long getChunkSize() {
        return this.spec.getTotalChunks();
    }

    public long getDoneBytes() {
        return this.spec.getCompletedCount();
    }

    public long getSentBytes() {
        return this.spec.getAcknowledgedBytes();
    }

    public boolean isFinal() {
        return this.spec.hasActiveUploads();
    }

    /**
     * Sums the server-side offsets of every active segment, looking each one up by the file name
     * that openIndex gives for its size. Returns 0 when logon fails or there are no active
     * uploads.
     */
    public long countTotalBytes() throws ServerClient.ExAuthenticationFailure, ServerClient.ExAuthenticationFailureAttemptsRemain, ServerClient.ExAuthenticationFailureLocked, ServerClient.ExAuthenticationFailureMultiFactorEnrolRequired, ServerClient.ExAuthenticationFailureZeroAttemptsRemain, ServerClient.ExAuthenticationPasswordExpired, ServerClient.ExLoginIdentityFailure, ServerClient.ExNoLicence, ServerClient.ExNotAuthorized, ServerClient.ExNotConnected, ServerClient.ExOutputMismatch, ServerClient.ExServer, IOException {
        if (!this.ensureConnected()) {
            return 0L;
        }
        List list = this.spec.getActiveUploads();
        if (list == null) {
            return 0L;
        }
        Transfer transfer = this.spec.getSettings();
        long reply = 0L;
        for (Object object : list) {
            SegmentInfo segment = (SegmentInfo)object;
            String str = transfer.openIndex(segment.getSize()).getFileName().toString();
            reply += UploadTask.queryEntrySize(this.server, this.spec.getUploadId(), str).getOffset();
        }
        return reply;
    }

    public long getMaxBytes() {
        return this.spec.getBlockCount();
    }

    public long getChunkLimit() {
        return this.spec.getSkippedBytes();
    }

    public void applyLimit(long start, long end, int count) throws IOException {
        this.spec.updateState(start, end, count);
    }

    /**
     * For host h, share 42 and name n the text is h, id=42, name=n; without an upload spec it is
     * unknown.
     */
    public String describe() {
        UploadSpec uploadSpec = this.spec.getUploadSpec();
        if (uploadSpec == null) {
            return "unknown";
        }
        String str = this.server.getHost() + ", id=" + uploadSpec.getShareId();
        if (uploadSpec.hasName()) {
            str = str + ", name=" + uploadSpec.getName();
        }
        return str;
    }

    public long getOffset() {
        return this.spec.getSymlinkCount();
    }

    public long getCursor() {
        return this.spec.getSymlinkBytes();
    }

    public boolean printState(PrintStream printStream) throws IOException {
        return this.spec.writeCsv(printStream);
    }

    public void setWatching(boolean watching) {
        this.watching = watching;
        this.spec.setWatching(watching);
    }

    public synchronized boolean isWatching() {
        return this.watching;
    }

    public boolean isResumable() {
        return this.resumable;
    }

    public void setExtraArgs(List extraArgs) {
        this.extraArgs = extraArgs;
    }

    public List getExtraArgs() {
        return this.extraArgs;
    }
}
