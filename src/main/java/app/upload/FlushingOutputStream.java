/*
 * Wraps a stream so that one thread can flush it while another writes. flushNow() keeps any
 * IOException in a volatile field instead of throwing it, and the writer's next write, flush or
 * close throws it once and clears it. Closing always flushes, and it closes the wrapped stream
 * only when closeUnderlying is set; that flag can change after construction.
 */
package app.upload;

import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * An output stream that another thread can flush (flushNow); a failure there is thrown by the next write.
 */
public class FlushingOutputStream extends FilterOutputStream {

    private volatile boolean closeUnderlying;
    private volatile IOException failure;

    public FlushingOutputStream(OutputStream out, boolean closeUnderlying) {
        super(out);
        this.closeUnderlying = closeUnderlying;
    }

    public void setCloseUnderlying(boolean closeUnderlying) {
        this.closeUnderlying = closeUnderlying;
    }

    public void flushNow() {
        try {
            out.flush();
        } catch (IOException e) {
            failure = e;
        }
    }

    private void check() throws IOException {
        IOException e = failure;
        if (e != null) {
            failure = null;
            throw e;
        }
    }

    @Override
    public void write(int b) throws IOException {
        check();
        out.write(b);
    }

    @Override
    public void write(byte[] b, int off, int len) throws IOException {
        // Passes the whole range on in one call rather than byte by byte, as FilterOutputStream's
        // own version would.
        check();
        out.write(b, off, len);
    }

    @Override
    public void flush() throws IOException {
        check();
        out.flush();
    }

    @Override
    public void close() throws IOException {
        flush();
        if (closeUnderlying) {
            out.close();
        }
    }
}
