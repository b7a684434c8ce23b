/*
 * Packs ints and longs most significant byte first at an offset, where the get and put names only
 * delegate to read and write, and decodes Base64 text after picking the alphabet from its
 * characters.
 */
package app.upload;

import java.util.Base64;

/**
 * Big-endian int/long packing into byte arrays, and the alternative (Base64) token decoding.
 */
public class ByteCodec {

    public static int readInt(byte[] b, int off) {
        // Each byte is masked before shifting so sign extension cannot spill into higher bytes;
        // bytes 01 02 03 04 give 0x01020304.
        return ((b[off] & 0xFF) << 24) | ((b[off + 1] & 0xFF) << 16) | ((b[off + 2] & 0xFF) << 8) | (b[off + 3] & 0xFF);
    }

    public static int getInt(byte[] b, int off) {
        return readInt(b, off);
    }

    public static void writeInt(byte[] b, int off, int v) {
        b[off] = (byte) (v >>> 24);
        b[off + 1] = (byte) (v >>> 16);
        b[off + 2] = (byte) (v >>> 8);
        b[off + 3] = (byte) v;
    }

    public static void putInt(byte[] b, int off, int v) {
        writeInt(b, off, v);
    }

    public static long readLong(byte[] b, int off) {
        // The low word is masked to unsigned, otherwise a low int such as 0x80000000 would
        // sign-extend over the high word.
        return ((long) readInt(b, off) << 32) | (readInt(b, off + 4) & 0xFFFFFFFFL);
    }

    public static long getLong(byte[] b, int off) {
        return readLong(b, off);
    }

    public static void writeLong(byte[] b, int off, long v) {
        writeInt(b, off, (int) (v >>> 32));
        writeInt(b, off + 4, (int) v);
    }

    public static void putLong(byte[] b, int off, long v) {
        writeLong(b, off, v);
    }

    /** Decodes Base64 (standard or URL-safe alphabet); null when the text is not valid. */
    public static byte[] decode(String s) {
        if (s == null) {
            return null;
        }
        try {
            // Any '-' or '_' selects the URL-safe decoder; the check runs on the untrimmed text,
            // and decoding then trims it.
            boolean url = s.indexOf('-') >= 0 || s.indexOf('_') >= 0;
            return (url ? Base64.getUrlDecoder() : Base64.getDecoder()).decode(s.trim());
        } catch (IllegalArgumentException e) {
            return null;
        }
    }
}
