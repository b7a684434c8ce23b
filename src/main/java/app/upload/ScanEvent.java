/*
 * Walks each source directory tree and writes one binary record per visited entry into a scan file
 * named by byte range and phase; the file can later be reopened to count or stream its entries.
 * start() reserves a fresh phase and scans at once, and restore() rebuilds the counters from an
 * existing file. A walk writes to a temporary file and moves it over the phase file only when it
 * finishes uncancelled. Counters and the current path are guarded by the object's lock, because
 * getStatus() may run on another thread than the walk.
 */
package app.upload;

import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.file.FileVisitOption;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.nio.file.attribute.BasicFileAttributes;
import java.util.ArrayList;
import java.util.EnumSet;
import java.util.Iterator;
import java.util.List;

/**
 * The scan of the upload sources: walks them, keeps the entries (1 directory, 2 file, 3 symlink) in a scan file of the history folder for each (start, end, phase), and reads them back.
 */
public class ScanEvent
{
    /**
     * Written first in every scan file; readHeader() rejects any file that does not start with it.
     */
    private static final int MAGIC = 0x5343414E;

    private final long startByte;
    private final long endByte;
    private final int phase;
    private List sources = new ArrayList();
    private long time;
    private boolean resuming = false;
    private volatile boolean cancelled = false;
    private TaskListener2 listener;
    private int root;
    private Path rootPath;
    private long entries, bytes, dirs, files, failures;
    private String current;
    private IOException lastError;
    private long lastReport;

    /**
     * Set to skip files modified within the quiescent period.
     */
    boolean skipRecentlyModified = false;

    private ScanEvent(long startByte, long endByte, int phase)
    {
        this.startByte = startByte;
        this.endByte = endByte;
        this.phase = phase;
    }

    static File scanDir()
    {
        return new File(DataMoverSettings.getHistoryDir(), "scans");
    }

    private static File fileOf(long startByte, long endByte, int phase)
    {
        // For range 0 to 1000 and phase 2, the file is scans/0_1000_2.scan in the history
        // directory.
        return new File(scanDir(), startByte + "_" + endByte + "_" + phase + ".scan");
    }

    /**
     * Scans the sources into a new phase and tells the listener when done.
     */
    public static ScanEvent start(long startByte, long endByte, List sources, ProgressTracker tracker,
        boolean followSymlinks, TaskListener2 listener, List rules) throws IOException
    {
        ScanEvent task = new ScanEvent(startByte, endByte, reservePhase(startByte, endByte));
        task.scan(sources, tracker, followSymlinks, listener, rules);
        return task;
    }

    public static ScanEvent create(long startByte, long endByte, int phase)
    {
        return new ScanEvent(startByte, endByte, phase);
    }

    /**
     * The saved scan of that phase, or null if there is none.
     */
    public static ScanEvent restore(long startByte, long endByte, int phase)
    {
        File file = fileOf(startByte, endByte, phase);
        if (!file.isFile()) {
            return null;
        }
        ScanEvent task = new ScanEvent(startByte, endByte, phase);
        try {
            task.load(file);
        } catch (IOException e) {
            // An unreadable file also gives null, including the empty placeholder from
            // reservePhase(), because reading its header hits end of file.
            return null;
        }
        return task;
    }

    private static synchronized int reservePhase(long startByte, long endByte) throws IOException
    {
        File dir = scanDir();
        dir.mkdirs();
        int phase = 1;
        String[] names = dir.list();
        String prefix = startByte + "_" + endByte + "_";
        // Picks one past the highest existing phase for this range, at least 1: with 0_1000_1.scan
        // and 0_1000_3.scan present, the new phase is 4; non-numeric middles are ignored.
        for (int i = 0; names != null && i < names.length; i++) {
            if (names[i].startsWith(prefix) && names[i].endsWith(".scan")) {
                try {
                    int n = Integer.parseInt(names[i].substring(prefix.length(), names[i].length() - 5));
                    phase = Math.max(phase, n + 1);
                } catch (NumberFormatException e) {
                }
            }
        }
        // The empty placeholder claims the number, so later reservations see it.
        fileOf(startByte, endByte, phase).createNewFile();
        return phase;
    }

    /**
     * Walks the sources again into this scan's file.
     */
    public void resume(long startByte, long endByte, List sources, ProgressTracker tracker,
        boolean followSymlinks, TaskListener2 listener, List rules) throws IOException
    {
        scan(sources, tracker, followSymlinks, listener, rules);
    }

    public void reset()
    {
        // The volatile cancel flag is cleared outside the lock; the counters are cleared under it.
        cancelled = false;
        synchronized (this) {
            entries = bytes = dirs = files = failures = 0;
            current = null;
            lastError = null;
        }
    }

    public void setResuming(boolean resuming)
    {
        this.resuming = resuming;
    }

    /**
     * Stops a running walk and drops the scan file.
     */
    public void cancel()
    {
        cancelled = true;
        // The walk checks the flag between sources; deleting the file removes this phase's
        // placeholder or finished scan.
        fileOf(startByte, endByte, phase).delete();
    }

    public int getPhase()
    {
        return phase;
    }

    /**
     * When the sources were last scanned (milliseconds).
     */
    public long getTimeRemaining()
    {
        return time;
    }

    /**
     * The source paths.
     */
    public List getErrors()
    {
        return sources;
    }

    public synchronized ScanResult2 getStatus()
    {
        return new ScanResult2(entries, bytes, dirs, files, failures, current, lastError);
    }

    public EntryStream openOutput() throws IOException
    {
        return loadFrom(0);
    }

    public EntryStream loadFrom(long first) throws IOException
    {
        return new EntryStream(fileOf(startByte, endByte, phase), sources, first);
    }

    public TransferEntry openIndex(long n) throws IOException
    {
        EntryStream s = loadFrom(n);
        try {
            return s.next();
        } finally {
            s.close();
        }
    }

    private void scan(List sources, ProgressTracker tracker, boolean followSymlinks, TaskListener2 listener,
        List rules) throws IOException
    {
        this.sources = new ArrayList(sources);
        this.listener = listener;
        this.time = System.currentTimeMillis();
        reset();
        listener.onTaskStarted(this, null);
        File file = fileOf(startByte, endByte, phase);
        file.getParentFile().mkdirs();
        // The thread id keeps two walks of the same phase from sharing one temporary file.
        File tmp = new File(file.getPath() + "." + Thread.currentThread().getId() + ".tmp");
        EnumSet options = followSymlinks ? EnumSet.of(FileVisitOption.FOLLOW_LINKS) : EnumSet.noneOf(FileVisitOption.class);
        try (DataOutputStream out = new DataOutputStream(new BufferedOutputStream(new FileOutputStream(tmp)))) {
            // Header: the marker, the number of sources, then each source as modified UTF-8; the
            // entry records follow.
            out.writeInt(MAGIC);
            out.writeInt(this.sources.size());
            for (Iterator i = this.sources.iterator(); i.hasNext(); ) {
                out.writeUTF((String)i.next());
            }
            // The root field is the index each entry records; cancellation is checked before each
            // further source.
            for (root = 0; root < this.sources.size() && !cancelled && !tracker.isCancelled(); root++) {
                String source = (String)this.sources.get(root);
                rootPath = Paths.get(source);
                Files.walkFileTree(rootPath, options, Integer.MAX_VALUE,
                    new TreeVisitor(this, tracker, rules, rootPath, out, listener));
                listener.onTaskStep(this, source);
            }
        } catch (IOException e) {
            tmp.delete();
            throw e;
        }
        // Reached after the stream is closed, so the temporary file is fully written before it is
        // moved or dropped.
        if (cancelled || tracker.isCancelled()) {
            tmp.delete();
            return;
        }
        // The atomic move replaces the placeholder in one step, so a reader never sees a
        // half-written scan.
        Files.move(tmp.toPath(), file.toPath(), StandardCopyOption.REPLACE_EXISTING, StandardCopyOption.ATOMIC_MOVE);
        listener.onTaskCompleted(this);
    }

    private void load(File file) throws IOException
    {
        try (DataInputStream in = new DataInputStream(Files.newInputStream(file.toPath()))) {
            sources = readHeader(in);
        }
        time = file.lastModified();
        EntryStream s = new EntryStream(file, sources, 0);
        // Counters are rebuilt by reading every entry; the kinds are 1 for a directory, 3 for a
        // symlink and 2 for anything else.
        for (TransferEntry e = s.next(); e != null; e = s.next()) {
            count(e.isDirectory() ? 1 : e.isSymlink() ? 3 : 2, e.getSize());
        }
    }

    static List readHeader(DataInputStream in) throws IOException
    {
        if (in.readInt() != MAGIC) {
            throw new IOException("Not a scan file");
        }
        int n = in.readInt();
        List l = new ArrayList(n);
        for (int i = 0; i < n; i++) {
            l.add(in.readUTF());
        }
        return l;
    }

    private synchronized void count(int kind, long size)
    {
        entries++;
        // Symlinks count as files but add no bytes: a directory, a 10-byte file and a link give
        // entries 3, dirs 1, files 2, bytes 10.
        if (kind == 1) {
            dirs++;
        } else {
            files++;
            if (kind == 2) {
                bytes += size;
            }
        }
    }

    private void writeEntry(OutputStream output, int kind, Path rel, long size, long mtime) throws IOException
    {
        // The stream must be the DataOutputStream opened by scan(); any other stream fails this
        // cast.
        DataOutputStream out = (DataOutputStream)output;
        // Record layout: the kind as one byte, the root index, a flag for whether a relative path
        // follows, the path, the size and the modification time; the root itself is written with
        // no path.
        out.write(kind);
        out.writeInt(root);
        out.writeBoolean(rel != null);
        if (rel != null) {
            out.writeUTF(rel.toString());
        }
        out.writeLong(size);
        out.writeLong(mtime);
        count(kind, size);
        synchronized (this) {
            current = rel == null ? rootPath.toString() : rootPath.resolve(rel).toString();
        }
        long now = System.currentTimeMillis();
        // Progress goes to the listener at most every 250 ms; lastReport starts at 0, so the first
        // entry always reports.
        if (now - lastReport >= 250) {
            lastReport = now;
            listener.onTaskProgress(this, current, entries, bytes);
        }
    }

    /**
     * The path that the restrictions test: the source's name and the path below it.
     */
    private Path uploadPath(Path path)
    {
        // For root /data/photos and path /data/photos/2020/a.jpg this gives photos/2020/a.jpg; a
        // root with no file name, such as /, gives just the relative path.
        Path name = rootPath.getFileName();
        Path rel = rootPath.relativize(path);
        return name == null ? rel : name.resolve(rel);
    }

    private boolean isExcluded(Path path, List rules)
    {
        if (rules == null || path.equals(rootPath)) {
            return false;
        }
        Path p = uploadPath(path);
        for (Iterator i = rules.iterator(); i.hasNext(); ) {
            // A path is kept only if every rule matches it; the first rule it fails excludes it.
            if (!((PathFilter)i.next()).matches(p)) {
                return true;
            }
        }
        return false;
    }

    boolean isExcludedDirectory(Path path, List rules)
    {
        return isExcluded(path, rules);
    }

    boolean isExcludedFile(Path path, List rules)
    {
        return isExcluded(path, rules);
    }

    void writeDirectory(OutputStream out, Path rel, BasicFileAttributes attrs) throws IOException
    {
        writeEntry(out, 1, rel, 0, attrs.lastModifiedTime().toMillis());
    }

    void writeFile(OutputStream out, Path rel, BasicFileAttributes attrs, TaskListener2 listener) throws IOException
    {
        // Kind 3 when the attributes say symbolic link; when links are followed, the attributes
        // describe the target, so the entry is written as 2.
        writeEntry(out, attrs.isSymbolicLink() ? 3 : 2, rel, attrs.size(), attrs.lastModifiedTime().toMillis());
    }

    synchronized void writeFailure(OutputStream out, Path path, IOException e)
    {
        // Only counted and kept as the last error; nothing is written to the scan file.
        failures++;
        lastError = e;
    }

    synchronized void writeDirectoryFailure(OutputStream out, Path rel, IOException e)
    {
        failures++;
        lastError = e;
    }
}
