package app.upload;

import java.io.IOException;
import java.util.zip.Checksum;

// An InputSource that adds every byte read from its source to a checksum.
public class ChecksumInputSource extends InputSource {

    private final InputSource in;
    private final Checksum checksum;

    public ChecksumInputSource(InputSource in, Checksum checksum, ProgressTracker2 tracker) {
        this.in = in;
        this.checksum = checksum;
    }

    @Override
    public int read() throws IOException {
        int b = in.read();
        if (b >= 0) {
            checksum.update(b);
        }
        return b;
    }

    @Override
    public int read(byte[] b, int off, int len) throws IOException {
        int n = in.read(b, off, len);
        if (n > 0) {
            checksum.update(b, off, n);
        }
        return n;
    }

    @Override
    public int available() throws IOException {
        return in.available();
    }

    @Override
    public long length() {
        return in.length();
    }

    @Override
    public long remaining() {
        return in.remaining();
    }

    @Override
    public void close() throws IOException {
        in.close();
    }
}
