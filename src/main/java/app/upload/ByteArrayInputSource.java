/*
 * Reads a byte array it holds by reference from a cursor that seek can move, and derives
 * available, remaining and length from that cursor.
 */
package app.upload;

/**
 * A seekable InputSource over a byte array.
 */
public class ByteArrayInputSource extends InputSource {

    private final byte[] bytes;
    private int position;

    public ByteArrayInputSource(byte[] bytes) {
        this.bytes = bytes;
    }

    @Override
    public int read() {
        // Masked with 0xFF so a stored byte of -1 comes back as 255, leaving -1 to mean the end.
        return position < bytes.length ? bytes[position++] & 0xFF : -1;
    }

    @Override
    public int read(byte[] b, int off, int len) {
        // A zero-length request returns 0 even at the end, before the end check would give -1.
        if (len == 0) {
            return 0;
        }
        if (position >= bytes.length) {
            return -1;
        }
        int n = Math.min(len, bytes.length - position);
        System.arraycopy(bytes, position, b, off, n);
        position += n;
        return n;
    }

    @Override
    public int available() {
        return bytes.length - position;
    }

    @Override
    public long length() {
        return bytes.length;
    }

    @Override
    public long remaining() {
        return bytes.length - position;
    }

    @Override
    public boolean isSeekable() {
        return true;
    }

    @Override
    public long seek(long offset) {
        // Offsets past the end clamp to the length, e.g. seek(100) over 10 bytes puts the cursor
        // at 10, where reads return -1.
        position = (int) Math.min(offset, bytes.length);
        return position;
    }
}
