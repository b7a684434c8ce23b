package app.upload;

import arc.exception.AbortedException;
import arc.streams.StreamCopy;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.nio.charset.Charset;
import java.util.zip.CRC32;
import java.util.zip.Checksum;

/**
 * CrcChecksum provides a computation of CRC-32 for a given stream or byte array,
 * and other utilities related to running a checksum operation.
 */
public class CrcChecksum implements Checksum {
    /**
     * Fixed UTF-8, so a string's checksum does not depend on the platform default charset.
     */
    private static Charset UTF8 = Charset.forName("UTF-8");

    private Checksum checksum = new CRC32();

    private static Field crcField;

    static {
        // Resolved once at class load; stays null if CRC32 has no such field or access is refused.
        crcField = findCrcField();
    }

    private static Field findCrcField() {
        Field dataField;

        // setAccessible can throw under module access rules; catching Throwable leaves the field
        // null instead of failing class initialization.
        try {
            dataField = CRC32.class.getDeclaredField("crc");
            dataField.setAccessible(true);
        } catch (Throwable t) {
            dataField = null;
        }

        return dataField;
    }


    public static long checksumOfString(String string) {
        byte[] allComments = string.getBytes(UTF8);

        // The length covers all UTF-8 bytes, which differs from string.length() for non-ASCII
        // text.
        return checksumOfBytes(allComments, 0, allComments.length);
    }

    public static long checksumOfBytes(byte[] buffer, int offset, int length) {
        // A new CRC32 per call, so calls share no state.
        CRC32 digest = new CRC32();

        digest.update(buffer, offset, length);

        return digest.getValue();
    }

    /**
     * Compute the CRC for the specified
     * file. If a problem occurs, throws the corresponding exception
     * (generally an {@link IOException} of some kind).
     * <p>
     * The CRC is computed for the full length of the file.
     *
     * @return The CRC for the file.
     * @throws IOException
     */
    public static long checksumOfFile(File file)
            throws IOException {
        FileInputStream fileInputStream;

        // Closed in the finally below even when reading fails; the stream helpers never close it
        // themselves.
        fileInputStream = new FileInputStream(file);

        try {
            return checksumOfStream(fileInputStream);
        } finally {
            fileInputStream.close();
        }
    }

    /**
     * Compute the CRC for the full length of the specified file,
     * checking the cancellation token while reading.
     *
     * @return The CRC for the file.
     * @throws IOException
     */
    public static long checksumOfFile(File file,
                                      CancellationToken cancelChecker)
            throws IOException {
        FileInputStream fileInputStream;

        fileInputStream = new FileInputStream(file);

        try {
            // Long.MAX_VALUE acts as no limit, so the whole file is read, with the token checked
            // between reads.
            return computeResult(fileInputStream, Long.MAX_VALUE, cancelChecker).getChecksum();
        } finally {
            fileInputStream.close();
        }
    }

    /**
     * For determining a CRC-32 checksum of an input stream.
     * The supplied stream will <i>not</i> be closed by this method.
     * If a problem occurs, throws the corresponding exception
     * (generally an {@link IOException} of some kind).
     *
     * @return The CRC for the number of bytes that could be read.
     * @throws IOException
     */
    public static long checksumOfStream(InputStream inputStream)
            throws IOException {
        // Long.MAX_VALUE means read to the end of the stream.
        return checksumOfStreamLimited(inputStream, Long.MAX_VALUE);
    }

    /**
     * For determining a CRC-32 checksum of an input stream for a limited number of
     * bytes from the start of the stream.
     * The supplied stream will <i>not</i> be closed by this method.
     * If a problem occurs, throws the corresponding exception
     * (generally an {@link IOException} of some kind).
     *
     * @return The CRC for the number of bytes that could be read,
     * maximum N bytes.
     * @throws IOException
     */
    public static long checksumOfStreamLimited(InputStream inputStream,
                                               long n)
            throws IOException {
        return computeResult(inputStream, n).getChecksum();
    }

    /**
     * For determining a CRC-32 checksum of an input stream for a limited number of
     * bytes from the start of the stream.
     * The supplied stream will <i>not</i> be closed by this method.
     * If a problem occurs, throws the corresponding exception
     * (generally an {@link IOException} of some kind).
     *
     * @return The number of bytes read and the CRC for them,
     * maximum N bytes.
     * @throws IOException
     */
    public static ChecksumResult computeResult(InputStream inputStream,
                                               long n)
            throws IOException {
        // A null token turns off cancellation checks.
        return computeResult(inputStream, n, null);
    }

    /**
     * For determining a CRC-32 checksum of an input stream for a limited number of
     * bytes from the start of the stream.
     * The supplied stream will <i>not</i> be closed by this method.
     * If a problem occurs, throws the corresponding exception
     * (generally an {@link IOException} of some kind).
     *
     * @return The number of bytes read and the CRC for them,
     * maximum N bytes.
     * @throws IOException
     */
    public static ChecksumResult computeResult(InputStream inputStream,
                                               long n,
                                               CancellationToken cancelChecker)
            throws IOException {
        // A null checksum makes copyAndChecksum start a new CRC-32.
        return copyAndChecksum(null, inputStream, n, cancelChecker);
    }

    /**
     * Read up to n bytes (-1 for no limit) from the stream into the given
     * checksum (a new CRC-32 if null), throwing {@link AbortedException}
     * when the cancellation token asks to stop.
     *
     * @return The number of bytes read and the checksum value.
     * @throws IOException
     */
    public static ChecksumResult copyAndChecksum(Checksum checksum,
                                                 InputStream inputStream,
                                                 long n,
                                                 CancellationToken cancelChecker)
            throws IOException {
        if (checksum == null) {
            checksum = new CRC32();
        }

        // -1 is mapped to Long.MAX_VALUE so the limit comparisons below need no special case.
        if (n == -1L) {
            n = Long.MAX_VALUE;
        }

        byte[] buffer;

        // Sized from n by StreamCopy; it is handed back in the finally block, also when
        // AbortedException or an I/O error escapes.
        buffer = StreamCopy.allocateBuffer(n);

        try {
            long totalRead;
            long stepSize;
            long readCheckStep;
            int bytesRead;
            boolean stillReading;
            int requestAmount;

            totalRead = 0L;

            // Without a token the step is Long.MAX_VALUE, so the cancellation check below never
            // fires.
            if (cancelChecker == null) {
                stepSize = Long.MAX_VALUE;
            } else {
                stepSize = cancelChecker.checkInterval();
            }

            readCheckStep = 0L;

            stillReading = true;

            while (stillReading) {
                // Every stepSize bytes we'll check to see if the thread
                // needs to quit.

                requestAmount = buffer.length;

                // Clamp the last request so no more than n bytes are consumed. Example: with an
                // 8192-byte buffer and n = 10000, reads ask for 8192, then 1808.
                if (totalRead + (long) buffer.length > n) {
                    requestAmount = (int) (n - totalRead);
                }

                // The token is checked only before a read, so cancellation waits for the current
                // read to return.
                if (cancelChecker != null &&
                        readCheckStep >= stepSize) {
                    if (cancelChecker.isCancelled()) {
                        throw new AbortedException();
                    }
                    readCheckStep = 0L;
                }

                // A read may return fewer bytes than asked; the loop simply continues. With n = 0
                // the request is 0 bytes, and the loop ends with length 0.
                bytesRead = inputStream.read(buffer, 0, requestAmount);

                if (bytesRead == -1) {
                    stillReading = false;
                } else {
                    checksum.update(buffer, 0, bytesRead);

                    totalRead += bytesRead;

                    // Stop once the limit is met; bytes past n stay unread in the stream.
                    if (totalRead >= n)
                        stillReading = false;
                    else
                        readCheckStep += bytesRead;

                }
            }

            // The length is what was actually read, which is less than n when the stream ends
            // first.
            return new ChecksumResult(totalRead,
                    checksum.getValue());
        } finally {
            StreamCopy.releaseBuffer(buffer);
        }
    }

    /**
     * Get the string representation of the hex-value
     * for the given 64 bit value. If the input value is
     * <b>null</b>, then when formatting this a <b>null</b>
     * is also returned.
     *
     * @param checkSum
     * @return Hex-string for the 64-bit value. All upper-case
     */
    public static String toHex(Long checkSum) {
        // Null passes through, so callers can format an absent checksum without a check.
        if ( checkSum == null )
            return null;

        // No zero padding: a value of 0xABCD gives "ABCD", not "0000ABCD".
        return Long.toHexString(checkSum).toUpperCase();
    }

    /**
     * Get the string representation of the hex-value
     * for the given 64 bit value.
     *
     * @param checkSum
     * @return Hex-string for the 64-bit value. All upper-case
     */
    public static String toHex(long checkSum) {
        // Same formatting as the boxed form; 0 gives "0".
        return Long.toHexString(checkSum).toUpperCase();
    }

    //////////////////////////////////////////////////////////////////////

    @Override
    public void update(int val) {
        checksum.update(val);
    }

    public void update(byte[] arr) {
        checksum.update(arr, 0, arr.length);
    }

    @Override
    public void update(byte[] buf,
                       int off,
                       int len) {
        checksum.update(buf, off, len);
    }

    @Override
    public long getValue() {
        return checksum.getValue();
    }

    @Override
    public void reset() {
        checksum.reset();
    }


}
