package app.upload;

import java.io.IOException;
import java.io.OutputStream;

/**
 * Counts the bytes written through it and reports each write to its monitor (whose abort propagates).
 */
public class CountingOutputStream extends OutputStream {

    private final OutputStream out;
    private final boolean closeUnderlying;
    private volatile CallOptions monitor;
    private long count;

    public CountingOutputStream(OutputStream out) {
        this(null, out, -1, false);
    }

    public CountingOutputStream(CallOptions monitor, OutputStream out, long expected, boolean closeUnderlying) {
        this.monitor = monitor;
        this.out = out;
        this.closeUnderlying = closeUnderlying;
    }

    /** Sets the monitor told of the bytes that follow. */
    public void write(CallOptions monitor, long expected, boolean headersMoved) {
        this.monitor = monitor;
    }

    @Override
    public void write(int b) throws IOException {
        out.write(b);
        counted(1);
    }

    @Override
    public void write(byte[] b, int off, int len) throws IOException {
        out.write(b, off, len);
        counted(len);
    }

    private void counted(int n) throws IOException {
        count += n;
        CallOptions m = monitor;
        if (m != null) {
            m.transferred(n);
        }
    }

    public long getCount() {
        return count;
    }

    /** Flushes; a failure shows on the next write. */
    public void finishWrite() {
        try {
            out.flush();
        } catch (IOException e) {
        }
    }

    @Override
    public void flush() throws IOException {
        out.flush();
    }

    /** Flushes, and closes the stream underneath only when asked to at construction. */
    @Override
    public void close() throws IOException {
        out.flush();
        if (closeUnderlying) {
            out.close();
        }
    }
}
