/*
 * Base for journal files that persist transfers: each starts with a 12-byte header (8-byte id,
 * 4-byte version) followed by length-prefixed records. Subclasses build a record with startRecord,
 * fill the shared buffer and call writeFooter, which appends the terminator, patches the length
 * and writes at the file pointer. readTrailer reads records back one at a time and rewinds on a
 * short or unterminated one. writeHeader stores the transfer as record type 1 and finish appends
 * type 2; readRecord parses type 1 and builds the Share through createTransfer.
 */
package app.upload;

import arc.mf.data.mover.transfer.DownloadConflictResolution;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.io.RandomAccessFile;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

public abstract class TransferHistory {
    /**
     * Next id for new history files, shared by all instances; nextFileId hands it out and
     * HistoryFileVisitor raises it past every id reloaded from disk.
     */
    static long nextId = 0L;
    private File file;
    private RandomAccessFile raf;
    /**
     * One reusable buffer of 1024 bytes to start; startRecord and readTrailer both reset it, so
     * only one record can be built or read at a time.
     */
    private ByteBuffer buffer = new ByteBuffer(1024);
    private SharingToken info;
    private Share transfer;
    private long startTime;
    protected String password;
    protected long totalSize;
    protected long bytesTransferred;
    protected boolean cancelled = false;
    protected boolean cancelRequested = false;
    protected boolean verified = false;
    /**
     * Set by writeHeader and restored by readRecord; loadAll sorts histories by it.
     */
    private long updateTime;
    private long completeTime;
    private boolean finished;

    /**
     * 46 is the '.' character; "12.download" gives 12, while a name without a dot or with a
     * non-numeric prefix gives 0.
     */
    static long parseId(String localName) {
        int pos = localName.indexOf(46);
        if (pos == -1) {
            return 0L;
        } else {
            String s = localName.substring(0, pos);

            try {
                return Long.parseLong(s);
            } catch (Throwable e) {
                return 0L;
            }
        }
    }

    /**
     * Does nothing when the history directory is missing; otherwise every loadable history is
     * collected, sorted by ascending update time and passed to the callback in that order. I/O
     * errors from the walk itself propagate.
     */
    public static void loadAll(Callback2 callback) throws IOException {
        File dir = DataMoverSettings.getHistoryDir();
        if (dir.exists()) {
            ArrayList transfers = new ArrayList();
            Files.walkFileTree(dir.toPath(), new HistoryFileVisitor(transfers));
            Collections.sort(transfers, new HistoryTimeComparator());
            Iterator it = transfers.iterator();

            while (it.hasNext()) {
                TransferHistory transfer = (TransferHistory)it.next();
                callback.accept(transfer);
            }
        }
    }

    public SharingToken getInfo() {
        return this.info;
    }

    /**
     * Reads the host from the SharingToken, which only writeHeader or readRecord sets.
     */
    public String getLabel() {
        return this.info.getHost();
    }

    public Share getTransfer() {
        return this.transfer;
    }

    public long getStartTime() {
        return this.startTime;
    }

    public long getUpdateTime() {
        return this.updateTime;
    }

    public synchronized long getCompleteTime() {
        return this.completeTime;
    }

    public synchronized long getTotalSize() {
        return this.totalSize;
    }

    public synchronized long getBytesTransferred() {
        return this.bytesTransferred;
    }

    public synchronized boolean isCancelled() {
        return this.cancelled;
    }

    public synchronized boolean isCancelRequested() {
        return this.cancelRequested;
    }

    public synchronized void setCancelled(boolean cancelled) {
        this.cancelled = cancelled;
    }

    public synchronized boolean isVerified() {
        return this.verified;
    }

    /**
     * Sum of completed directories and completed files as counted by the subclass.
     */
    public long getLength() {
        return this.getCompletedDirectoryCount() + this.getCompletedFileCount();
    }

    public abstract long getCompletedDirectoryCount();

    public abstract long getCompletedFileCount();

    public abstract long getAcknowledgedBytes();

    public abstract long getChunkCount();

    public abstract long getBlockCount();

    protected TransferHistory(File file) {
        this.file = file;
    }

    protected File getFile() {
        return this.file;
    }

    protected ByteBuffer resetBuffer() {
        this.buffer.setPosition(0);
        return this.buffer;
    }

    /**
     * Appends the buffer's bytes up to its position at the current file pointer and returns the
     * offset where the record begins, an offset writeAt can later overwrite.
     */
    protected synchronized long writeRecord(ByteBuffer buffer) throws IOException {
        long pos = this.raf.getFilePointer();
        this.raf.write(buffer.getBuffer(), 0, buffer.getPosition());
        return pos;
    }

    /**
     * Record layout is a 4-byte length, a type byte, the body and a terminator; the length is
     * unknown yet, so 4 bytes are skipped and patched by writeFooter.
     */
    protected ByteBuffer startRecord(int type) {
        ByteBuffer buffer = this.resetBuffer();
        // leave room for the length prefix
        buffer.skip(4);
        buffer.writeByte(type);
        return buffer;
    }

    /**
     * E.g. finish's record: 4 skipped, type byte, 8-byte timestamp and terminator give position
     * 14, so count 10 is written at offset 0 and all 14 bytes are appended.
     */
    protected long writeFooter(ByteBuffer buffer) throws IOException {
        // terminator byte, then patch the length prefix at the start of the record
        buffer.writeByte(15);
        int len = buffer.getPosition();
        int count = len - 4;
        buffer.setPosition(0);
        buffer.writeInt(count);
        buffer.setPosition(len);
        return this.writeRecord(buffer);
    }

    protected abstract byte getType();

    /**
     * Sets the in-memory fields, opens a new file (failing if one is already open) and appends the
     * header as record type 1; its field order has to match readRecord.
     */
    protected void writeHeader(long id, int version, SharingToken info, Share share,
        String chunkKey, long totalSize, long bytesTransferred, boolean cancelled,
        boolean verified, BodyWriter w) throws IOException {
        this.info = info;
        this.transfer = share;
        this.totalSize = totalSize;
        this.bytesTransferred = bytesTransferred;
        this.cancelled = cancelled;
        this.verified = verified;
        this.updateTime = System.currentTimeMillis();
        this.openNew(id, version);
        // Record type 1, then the subclass kind byte, which readRecord reads back as its first
        // value.
        ByteBuffer buffer = this.startRecord(1);
        buffer.writeByte(this.getType());
        buffer.writeString(info.getTransportString());
        buffer.writeString(info.getHost());
        buffer.writeInt(info.getPort());
        // Type 1 is followed by the chunk key and type 0 writes nothing more; readRecord rejects
        // any other value.
        int passwordType = 0;
        if (info.isPasswordProtected()) {
            passwordType = 1;
        }

        buffer.writeByte(passwordType);
        if (passwordType == 1) {
            buffer.writeString(chunkKey);
        }

        buffer.writeString(info.getPayload());
        buffer.writeBoolean(false);
        buffer.writeLong(share.getServer().getUuid());
        buffer.writeLong(share.getShareId());
        buffer.writeString(share.getName());
        buffer.writeString(share.getDescription());
        // Optional entries are tagged ints, 1 owner, 2 terms of use, 3 licences, read back in a
        // loop until the Integer.MAX_VALUE marker.
        ChunkOptions owner = share.getContact();
        if (owner != null) {
            buffer.writeInt(1);
            buffer.writeString(owner.getDomain());
            buffer.writeString(owner.getUser());
            buffer.writeString(owner.getName());
            buffer.writeBoolean(false);
        }

        if (share.hasTermsOfUse()) {
            ChunkCodec tou = share.getTermsOfUse();
            buffer.writeInt(2);
            buffer.writeString(tou.getText());
            buffer.writeBoolean(false);
        }

        List licences = share.getLicences();
        if (ListUtils.notEmpty(licences)) {
            buffer.writeInt(3);
            buffer.writeInt(licences.size());
            Iterator it = licences.iterator();

            while (it.hasNext()) {
                Licence lic = (Licence)it.next();
                buffer.writeString(lic.getKey());
                buffer.writeBoolean(false);
            }
        }

        // end of optional entries
        buffer.writeInt(Integer.MAX_VALUE);
        buffer.writeLong(this.totalSize);
        buffer.writeLong(this.bytesTransferred);
        buffer.writeLong(this.updateTime);
        // The subclass body sits between updateTime and the two flags; readRecord hands the buffer
        // to the ChunkHandler at this same point.
        w.write(buffer);
        buffer.writeBoolean(this.cancelled);
        buffer.writeBoolean(this.verified);
        this.writeFooter(buffer);
    }

    protected boolean readRecord(ByteBuffer buffer, ChunkHandler ch) {
        return this.readRecord(buffer, ch, true);
    }

    /**
     * Expects the buffer positioned on the kind byte written by writeHeader. Returns false instead
     * of throwing when the password type is not 0 or 1, when the stored kind disagrees with the
     * built Share (1 needs a manifest, 2 a single file, anything else is rejected), or when the
     * ChunkHandler refuses the rest.
     */
    protected boolean readRecord(ByteBuffer buffer, ChunkHandler ch, boolean includeTransfer) {
        int type = buffer.readUnsignedByte();
        String targetStr = buffer.readString();
        String host = buffer.readString();
        int port = buffer.readInt();
        boolean passwordProtected = false;
        switch (buffer.readUnsignedByte()) {
            case 0:
                passwordProtected = false;
                break;
            case 1:
                passwordProtected = true;
                this.password = buffer.readString();
                break;
            case 2:
                return false;
            default:
                return false;
        }

        String payload = buffer.readString();
        this.info = new SharingToken(targetStr, host, port, passwordProtected, payload);
        if (buffer.readBoolean()) {
            ;
        }

        long serverUuid = buffer.readLong();
        this.startTime = buffer.readLong();
        String sharePath = buffer.readString();
        String shareDescription = buffer.readString();
        ChunkOptions owner = null;
        ChunkCodec tou = null;
        List licences = null;

        // Loops until the Integer.MAX_VALUE marker; licences grow through ListUtils.append, so the
        // list stays null when there is no tag 3 entry.
        for (int entryType = buffer.readInt(); entryType != Integer.MAX_VALUE; entryType = buffer.readInt()) {
            switch (entryType) {
                case 1:
                    owner = new ChunkOptions(buffer.readString(), buffer.readString(), buffer.readString());
                    if (buffer.readBoolean()) {
                        ;
                    }
                    break;
                case 2:
                    tou = new ChunkCodec(buffer.readString());
                    if (buffer.readBoolean()) {
                        ;
                    }
                    break;
                case 3:
                    int licenceCount = buffer.readInt();

                    for (int i = 0; i < licenceCount; ++i) {
                        licences = ListUtils.append(licences, new Licence(buffer.readString()));
                        if (buffer.readBoolean()) {
                            ;
                        }
                    }
            }
        }

        this.totalSize = buffer.readLong();
        this.bytesTransferred = buffer.readLong();
        // With includeTransfer false no Share is built and the ChunkHandler is not called; only
        // updateTime is read.
        if (includeTransfer) {
            this.transfer = this.createTransfer(this, this.startTime, new Server(serverUuid), sharePath, shareDescription, null, owner, tou, licences, this.totalSize, this.bytesTransferred);
            switch (type) {
                case 1:
                    if (!this.transfer.isManifest()) {
                        return false;
                    }
                    break;
                case 2:
                    if (!this.transfer.isSingleFile()) {
                        return false;
                    }
                    break;
                default:
                    return false;
            }

            this.updateTime = buffer.readLong();
            if (!ch.handle(this.transfer, buffer)) {
                return false;
            }
        } else {
            this.updateTime = buffer.readLong();
        }

        // older records end before these flags
        if (buffer.getPosition() < buffer.getCapacity()) {
            this.cancelled = buffer.readBoolean();
            // A stored cancelled flag also marks cancellation as requested.
            if (this.cancelled) {
                this.cancelRequested = true;
            }

            this.verified = buffer.readBoolean();
        }

        return true;
    }

    protected abstract Share createTransfer(TransferHistory history, long startTime, Server server, String name, String description, Owner owner, ChunkOptions chunkOptions, ChunkCodec termsOfUse, List licences, long totalSize, long bytesTransferred);

    /**
     * Reads the record at the file pointer and leaves the pointer after it, so repeated calls walk
     * the file; on a short read or a missing terminator it seeks back to the record start and
     * returns null, so the partial tail can be read again later. A zero length is treated as
     * corrupt data.
     */
    protected LogEntry readTrailer() throws IOException {
        this.buffer.setPosition(0);
        this.buffer.ensureCapacity(4);
        long pos = this.raf.getFilePointer();
        if (!FileUtils.readFully(this.raf, this.buffer.getBuffer(), 0, 4, false)) {
            this.raf.seek(pos);
            return null;
        } else {
            int count = this.buffer.readInt();
            if (count == 0) {
                throw new IOException("Invalid history - unexpected data in stream");
            } else {
                this.buffer.ensureCapacity(count);
                if (!FileUtils.readFully(this.raf, this.buffer.getBuffer(), 0, count, false)) {
                    this.raf.seek(pos);
                    return null;
                } else if (this.buffer.getBuffer()[count - 1] != 15) {
                    // incomplete record: no terminator byte
                    this.raf.seek(pos);
                    return null;
                } else {
                    this.buffer.setPosition(0);
                    // Capacity drops the terminator, so the entry sees type byte and body only:
                    // count 10 leaves 9 bytes, a type byte plus an 8-byte timestamp.
                    int len = count - 1;
                    this.buffer.setCapacity(len);
                    return new LogEntry(pos, this.buffer);
                }
            }
        }
    }

    /**
     * Overwrites bytes at an earlier offset, such as one from writeRecord, then restores the
     * pointer so later appends still go to the end; nothing happens when no file is open.
     */
    protected synchronized void writeAt(ByteBuffer buffer, long pos) throws IOException {
        if (this.raf != null) {
            long current = this.raf.getFilePointer();
            this.raf.seek(pos);
            this.raf.write(buffer.getBuffer(), 0, buffer.getPosition());
            this.raf.seek(current);
        }
    }

    /**
     * Synchronized post-increment: with nextId 5 it returns 5 and leaves 6.
     */
    private static synchronized long nextFileId() {
        return nextId++;
    }

    public static DownloadJournal createDownload(SharingToken info, ShareManifest manifest, String password, String path,
        DownloadConflictResolution conflictResolution, long maxRetries, long retryDelayMs) throws IOException {
        // Naming the file "<id>.download" lets parseId recover the id and DownloadJournal
        // recognise the file on reload.
        File file = new File(DataMoverSettings.getHistoryDir(), String.valueOf(nextFileId()) + ".download");
        return DownloadJournal.create(file, info, manifest, password, path, conflictResolution, maxRetries, retryDelayMs);
    }

    public static UploadSession createUpload(SharingToken info, UploadSpec uploadSpec, String destination, String path,
        List chunkFilters, NullableLong maxRetries, long retryDelayMs, Transfer transfer, long chunkSize,
        long chunkSizeLimit, boolean isContainer, boolean followContainerLinks) throws IOException {
        File file = new File(DataMoverSettings.getHistoryDir(), String.valueOf(nextFileId()) + ".upload");
        return UploadSession.create(file, info, uploadSpec, destination, path, chunkFilters, maxRetries, retryDelayMs, transfer, chunkSize, chunkSizeLimit, isContainer, followContainerLinks);
    }

    /**
     * Mode "rw" creates the file if needed; the header goes at offset 0 and leaves the pointer at
     * 12, where the first record is appended. On a write failure the file is closed before the
     * exception propagates.
     */
    protected void openNew(long id, int version) throws IOException {
        if (this.raf != null) {
            throw new IOException("Already open");
        } else {
            this.raf = new RandomAccessFile(this.file, "rw");

            try {
                // 12-byte header: 8-byte id followed by 4-byte version
                byte[] b = new byte[12];
                ByteCodec.putLong(b, 0, id);
                ByteCodec.putInt(b, 8, version);
                this.raf.seek(0L);
                this.raf.write(b);
            } catch (IOException e) {
                this.closeFile();
                throw e;
            }
        }
    }

    protected int openReadWrite(long id, boolean shallowMode) throws IOException {
        return this.openFile(id, "rw", shallowMode);
    }

    protected int openRead(long id) throws IOException {
        return this.openFile(id, "r", true);
    }

    /**
     * Shallow mode refuses an already open file; otherwise an open file is reused and only its
     * header re-read. A closed file must be writable even for openRead's "r" mode. Returns the
     * stored version, or closes the file and returns -1 when the stored id differs.
     */
    protected int openFile(long id, String mode, boolean shallowMode) throws IOException {
        if (this.raf != null && shallowMode) {
            throw new IOException("Already open");
        } else {
            if (this.raf == null) {
                if (!this.file.canWrite()) {
                    throw new IOException("Cannot write to file history file (it is read-only): "
                        + this.file.getAbsolutePath());
                }

                this.raf = new RandomAccessFile(this.file, mode);
            }

            try {
                byte[] tmp = new byte[12];
                this.raf.seek(0L);
                // Afterwards the pointer sits just past the header, where readTrailer starts.
                this.raf.read(tmp);
                long idInFile = ByteCodec.getLong(tmp, 0);
                if (idInFile != id) {
                    this.closeFile();
                    return -1;
                } else {
                    return ByteCodec.getInt(tmp, 8);
                }
            } catch (IOException e) {
                this.closeFile();
                throw e;
            }
        }
    }

    public boolean isActive() {
        return !this.isTerminal();
    }

    public abstract boolean isTerminal();

    public String getPassword() {
        return this.password;
    }

    /**
     * Closes first, then deletes and drops the file reference, so a second call only reaches
     * closeFile.
     */
    public void delete() throws IOException {
        this.closeFile();
        if (this.file != null) {
            this.file.delete();
            this.file = null;
        }

    }

    public void closeFile() throws IOException {
        if (this.raf != null) {
            this.raf.close();
            this.raf = null;
        }

    }

    public synchronized boolean isFinished() {
        return this.finished;
    }

    /**
     * Finishes once the completed file count equals getTotalSize and acknowledged bytes equal
     * bytes transferred, e.g. 10 and 10 with 500 and 500. An exception from finish is ignored and
     * true is still returned.
     */
    public boolean tryFinish() {
        boolean complete = this.isFinished();
        if (!complete && this.getCompletedFileCount() == this.getTotalSize()
            && this.getAcknowledgedBytes() == this.getBytesTransferred()) {
            try {
                this.finish();
            } catch (Throwable e) {
                ;
            }

            complete = true;
        }

        return complete;
    }

    /**
     * A cancelled history never counts as complete and never writes a finish record.
     */
    public boolean checkComplete() {
        return !this.isCancelled() ? this.tryFinish() : false;
    }

    /**
     * Appends a type 2 record holding the timestamp; finished and completeTime change only after
     * the write succeeds, so a failed write leaves the history unfinished and a repeat or
     * cancelled call writes nothing.
     */
    public synchronized void finish() throws IOException {
        if (!this.finished && !this.cancelled) {
            long ts = System.currentTimeMillis();
            ByteBuffer buffer = this.startRecord(2);
            buffer.writeLong(ts);
            this.writeFooter(buffer);
            this.finished = true;
            this.completeTime = ts;
        }
    }

    /**
     * Replays a type 2 record read back from disk: takes the timestamp finish stored, writing
     * nothing.
     */
    protected void restoreFinished(ByteBuffer buffer) {
        this.finished = true;
        this.completeTime = buffer.readLong();
    }

    /**
     * Writes into a new temp file named export*.csv; on any failure that file is deleted and the
     * error rethrown, and the boolean from writeCsv is not checked.
     */
    public File exportCsv() throws IOException {
        File file = File.createTempFile("export", ".csv");

        try {
            FileOutputStream out = new FileOutputStream(file);

            try {
                writeCsv(new PrintStream(out));
            } finally {
                out.close();
            }

            return file;
        } catch (Throwable t) {
            file.delete();
            throw t;
        }
    }

    public abstract boolean writeCsv(PrintStream out) throws IOException;

    /**
     * Collects runs of unset items from 0 to getTotalSize - 1 as inclusive ranges: with 6 items
     * and only 0 and 3 set it gives [1,2] and [4,5]. Returns null for a null bitmap and also when
     * every item is set.
     */
    protected List getGapRanges(ChunkedBitmap m) {
        if (m == null) {
            return null;
        } else {
            List ranges = null;
            LongRange range = null;
            long total = this.getTotalSize();

            for (long item = 0L; item < total; ++item) {
                if (m.isSet(item)) {
                    if (range != null) {
                        ranges = ListUtils.append(ranges, range);
                        range = null;
                    }
                } else if (range == null) {
                    range = new LongRange(item, item);
                } else {
                    range.setEnd(item);
                }
            }

            if (range != null) {
                ranges = ListUtils.append(ranges, range);
            }

            return ranges;
        }
    }
}
