package app.upload;

import java.io.IOException;
import java.io.InputStream;

/**
 * An input stream that may know its length, be seekable and carry a content type.
 */
public abstract class InputSource extends InputStream {

    private String type;

    /** The total number of bytes, or -1 when unknown. */
    public long length() {
        return -1;
    }

    /** The number of bytes still to be read, or -1 when unknown. */
    public long remaining() {
        return length();
    }

    /** The length as it is now (e.g. of a file that may have grown since it was opened). */
    public long currentLength() {
        return length();
    }

    public boolean hasLength() {
        return length() >= 0;
    }

    public long lengthOrDefault(long dflt) {
        long l = length();
        return l < 0 ? dflt : l;
    }

    public boolean isSeekable() {
        return false;
    }

    /** Moves to the given offset; returns it. */
    public long seek(long offset) throws IOException {
        throw new IOException("Seeking not supported");
    }

    public boolean isCached() {
        return false;
    }

    public Long lastModified() {
        return null;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }
}
