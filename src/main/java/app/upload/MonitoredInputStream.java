/*
 * Passes reads through to the wrapped stream and updates the checksum with exactly the bytes
 * returned, so the checksum covers what was consumed. Length, remaining, current length and
 * last-modified come from the wrapped stream when it is an InputSource and are reported as unknown
 * otherwise. The content type is copied once, at construction.
 */
package app.upload;

import java.io.IOException;
import java.io.InputStream;
import java.util.zip.Checksum;

/**
 * An InputSource that feeds every byte read to a checksum (a CRC-32 StreamMonitor, as a rule).
 */
public class MonitoredInputStream extends InputSource {

    private final InputStream in;
    private final Checksum monitor;

    public MonitoredInputStream(InputStream in, Checksum monitor) {
        this.in = in;
        this.monitor = monitor;
        if (in instanceof InputSource) {
            setType(((InputSource) in).getType());
        }
    }

    @Override
    public int read() throws IOException {
        int b = in.read();
        // End of stream (-1) is not fed to the checksum.
        if (b >= 0) {
            monitor.update(b);
        }
        return b;
    }

    @Override
    public int read(byte[] b, int off, int len) throws IOException {
        int n = in.read(b, off, len);
        if (n > 0) {
            // Only the n bytes actually read, starting at off, are added: a read that returns 3
            // bytes for a 10-byte request adds 3.
            monitor.update(b, off, n);
        }
        return n;
    }

    @Override
    public int available() throws IOException {
        return in.available();
    }

    @Override
    public long length() {
        return in instanceof InputSource ? ((InputSource) in).length() : -1;
    }

    @Override
    public long remaining() {
        return in instanceof InputSource ? ((InputSource) in).remaining() : -1;
    }

    @Override
    public long currentLength() {
        return in instanceof InputSource ? ((InputSource) in).currentLength() : -1;
    }

    @Override
    public Long lastModified() {
        return in instanceof InputSource ? ((InputSource) in).lastModified() : null;
    }

    @Override
    public void close() throws IOException {
        in.close();
    }
}
