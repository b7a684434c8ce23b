/*
 * Reads a file through one FileInputStream and counts the bytes consumed, so remaining() can
 * report what is left of the length measured when the file was opened. Reads, skips and seeks all
 * update the same position counter; seek moves the stream's channel, and later reads continue from
 * there. currentLength() asks the file system again, so it can differ from length() when the file
 * changes after opening.
 */
package app.upload;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.zip.Checksum;

/**
 * A seekable InputSource over a file (also named FileSource and LocalFileInputStream).
 */
public class FileInputSource extends InputSource {

    private final File file;
    private final FileInputStream in;
    /**
     * Measured once from the open channel; later growth of the file shows only in currentLength().
     */
    private final long length;
    private long position;

    public FileInputSource(File file) throws IOException {
        this.file = file;
        this.in = new FileInputStream(file);
        this.length = in.getChannel().size();
    }

    /** The checksum is left to a ChecksumInputSource around this source (see StreamCopy.copyFile). */
    public FileInputSource(File file, ProgressTracker2 tracker, Checksum checksum) throws IOException {
        this(file);
    }

    public String getName() {
        return file.getName();
    }

    @Override
    public int read() throws IOException {
        int b = in.read();
        if (b >= 0) {
            position++;
        }
        return b;
    }

    @Override
    public int read(byte[] b, int off, int len) throws IOException {
        int n = in.read(b, off, len);
        if (n > 0) {
            position += n;
        }
        return n;
    }

    @Override
    public long skip(long n) throws IOException {
        long s = in.skip(n);
        position += s;
        return s;
    }

    @Override
    public int available() throws IOException {
        return in.available();
    }

    @Override
    public long length() {
        return length;
    }

    @Override
    public long remaining() {
        // Clamped at zero: with length 100 and 120 bytes read from a file that grew, this gives 0,
        // not -20.
        return Math.max(0, length - position);
    }

    @Override
    public long currentLength() {
        return file.length();
    }

    @Override
    public boolean isSeekable() {
        return true;
    }

    @Override
    public long seek(long offset) throws IOException {
        in.getChannel().position(offset);
        position = offset;
        return offset;
    }

    @Override
    public Long lastModified() {
        return file.lastModified();
    }

    @Override
    public void close() throws IOException {
        in.close();
    }
}
