/*
 * Wraps a stream and counts down a byte budget, returning end of stream once that many bytes have
 * been read, even if the source holds more. When the source is itself an InputSource, its type and
 * last-modified time are passed through.
 */
package app.upload;

import java.io.IOException;
import java.io.InputStream;

/**
 * An InputSource that delivers at most the given number of bytes of its source.
 */
public class SizedAttachmentStream extends InputSource {

    private final InputStream in;
    private final long length;
    private long left;

    public SizedAttachmentStream(InputStream in, long length) {
        this.in = in;
        this.length = length;
        this.left = length;
        if (in instanceof InputSource) {
            setType(((InputSource) in).getType());
        }
    }

    @Override
    public int read() throws IOException {
        if (left <= 0) {
            return -1;
        }
        int b = in.read();
        if (b >= 0) {
            left--;
        }
        return b;
    }

    @Override
    public int read(byte[] b, int off, int len) throws IOException {
        // A zero-length request returns 0 before the end check, as the InputStream contract
        // requires.
        if (len == 0) {
            return 0;
        }
        if (left <= 0) {
            return -1;
        }
        // The request is cut to what is left: with length 10, a first read of 8 leaves 2, and the
        // next read asks the source for at most 2. The cast is sound because the minimum never
        // exceeds len.
        int n = in.read(b, off, (int) Math.min(len, left));
        if (n > 0) {
            left -= n;
        }
        return n;
    }

    @Override
    public int available() throws IOException {
        return (int) Math.min(in.available(), left);
    }

    @Override
    public long length() {
        return length;
    }

    @Override
    public long remaining() {
        return left;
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
