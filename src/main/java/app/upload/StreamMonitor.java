package app.upload;

/**
 * A running CRC-32 (the java.util.zip.CRC32 value) whose state can be saved and restored to resume a checksum.
 */
public class StreamMonitor implements java.util.zip.Checksum {

    private static final int[] TABLE = new int[256];

    static {
        for (int n = 0; n < 256; n++) {
            int c = n;
            for (int k = 0; k < 8; k++) {
                c = (c & 1) != 0 ? 0xEDB88320 ^ (c >>> 1) : c >>> 1;
            }
            TABLE[n] = c;
        }
    }

    /** The CRC-32 value so far (as CRC32.getValue(), held as its 32 bits). */
    private int crc;

    public synchronized void update(int b) {
        int c = ~crc;
        c = TABLE[(c ^ b) & 0xFF] ^ (c >>> 8);
        crc = ~c;
    }

    public synchronized void update(byte[] b, int off, int len) {
        int c = ~crc;
        for (int i = off; i < off + len; i++) {
            c = TABLE[(c ^ b[i]) & 0xFF] ^ (c >>> 8);
        }
        crc = ~c;
    }

    /** The CRC-32 of the bytes seen since the state was last set. */
    public synchronized long getValue() {
        return crc & 0xFFFFFFFFL;
    }

    public synchronized void reset() {
        crc = 0;
    }

    /** The saved form of the state: setState with it continues the same checksum. */
    public synchronized int getState() {
        return crc;
    }

    /** Restores a state from getState (0 starts a new checksum). */
    public synchronized void setState(int state) {
        crc = state;
    }

    public void setChecksumType(int state) {
        setState(state);
    }
}
