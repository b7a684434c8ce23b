package arc.streams;

import app.upload.ByteCountListener;
import app.upload.TimingListener;
import app.upload.Clock;
import arc.exception.AbortedException;
import app.upload.FlushingOutputStream;
import app.upload.CancellationToken;
import app.upload.ProgressListener2;
import app.upload.ProgressTracker2;
import app.upload.FastOutputCopier;
import app.upload.FastInputCopier;
import app.upload.SizedInput;
import app.upload.CopyOptions;
import app.upload.InterruptibleInput;
import app.upload.InputSource;
import app.upload.ForceableFileOutputStream;
import app.upload.FileInputSource;
import app.upload.ChecksumInputSource;
import app.upload.FileOutputSource;
import app.upload.TimeSpan;
import app.upload.FileUtils;

import java.io.EOFException;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.channels.FileChannel;
import java.util.LinkedList;
import java.util.List;
import java.util.zip.Checksum;

/**
 * Stream copying utility class. Copies an input stream to an output stream with
 * optional buffering.
 */

public class StreamCopy {

    /** The buffer sizes (in bytes) in order of preference **/
    public static int[] bufferSizes = { (1 << 20), (1 << 19), (1 << 18),
            (1 << 17), (1 << 16), (1 << 14), (1 << 13), (1 << 12), (1 << 10) };

    /** A set of buffer pools, one per preferred buffer size **/
    private static List[] bufferPools = new List[bufferSizes.length];

    /**
     * The global threshold, over which data will be copied using the
     * double-buffering technique. A value of -1 implies that no double
     * buffering will be used.
     **/
    private static volatile long largeCopyThreshold = -1;

    /**
     * Copies the data from the input given by <code>source</code> to the output
     * stream <code>os</code>.
     * 
     * @param source
     *            the data input to copy from
     * @param os
     *            the output stream to copy the data to
     * @return the number of bytes copied.
     * @exception IOException
     *                thrown if an I/O error occurs accessing either the input
     *                or the output.
     */
    public static long copy(InputSource source, OutputStream os)
            throws IOException {

        // Bounded by source.size(), so fewer bytes than that ends in EOFException, unless a fast
        // copier takes over.
        return copyStream(source, os, source.remaining(), null, null);
    }

    /**
     * Copies the data from the input given by <code>source</code> to the output
     * stream <code>os</code>, while interruptibly honouring the abort signal
     * returned by <code>token</code> (periodically).
     * 
     * @param source
     *            the data input to copy from
     * @param os
     *            the output stream to copy the data to
     * @param token
     *            the cancellation token
     * @return the number of bytes copied.
     * @exception IOException
     *                thrown if an I/O error occurs accessing either the input
     *                or the output.
     */
    public static long copy(InputSource source, OutputStream os,
            CancellationToken token) throws IOException {

        // The token is consulted only on the bounded path, once every token.checkInterval() bytes read.
        return copyStream(source, os, source.remaining(), null, token);
    }

    /**
     * Copies the data from the input stream <code>is</code> to the output
     * stream <code>os</code>.
     * 
     * @param is
     *            the stream to copy from
     * @param os
     *            the output stream to copy the data to
     * @param options
     *            optional options parameter
     * @return the number of bytes copied.
     * @exception IOException
     *                thrown if an I/O error occurs accessing either the input
     *                or the output.
     */
    public static long copy(InputStream is, OutputStream os, long size,
            CopyOptions options) throws IOException {

        return copyStream(is, os, size, options, null);
    }

    /**
     * Copies the data from the input stream <code>is</code> to the output
     * stream <code>os</code>.
     * 
     * @param is
     *            the stream to copy from
     * @param os
     *            the output stream to copy the data to
     * @return the number of bytes copied.
     * @exception IOException
     *                thrown if an I/O error occurs accessing either the input
     *                or the output.
     */
    public static long copy(InputStream is, OutputStream os) throws IOException {

        // -1 marks the size as unknown. This selects the unbounded loop, which reads until the
        // source runs dry.
        return copyStream(is, os, -1, null, null);
    }

    /**
     * Copies source input stream to destination file.
     * 
     * @param source
     *            the stream from which to copy the data
     * @param file
     *            the file to which to write the data
     * @return the number of bytes copied.
     * @exception IOException
     *                thrown if an I/O error occurs accessing either the input
     *                or the output.
     */
    public static long copyToFile(InputStream source, File file)
            throws IOException {

        return copyToFile(source, file, null);
    }

    /**
     * Copies source input stream to destination file.
     * 
     * @param is
     *            the stream from which to copy the data
     * @param file
     *            the file to which to write the data
     * @param pref
     *            the option used for forcing the file data to persistent
     *            storage.
     * 
     * @return the number of bytes copied.
     * @exception IOException
     *                thrown if an I/O error occurs accessing either the input
     *                or the output.
     */
    public static long copyToFile(InputStream is, File file,
            ForceToStorage pref) throws IOException {

        return copyToFile(is, file, -1, pref);
    }

    /**
     * Copies source input stream to destination file.
     * 
     * @param is
     *            the stream from which to copy the data
     * @param file
     *            the file to which to write the data
     * @param size
     *            the stream length.
     * @param pref
     *            the option used for forcing the file data to persistent
     *            storage.
     * 
     * @return the number of bytes copied.
     * @exception IOException
     *                thrown if an I/O error occurs accessing either the input
     *                or the output.
     */
    public static long copyToFile(InputStream is, File file, long size,
            ForceToStorage pref) throws IOException {

        return copyToFile(is, file, size, null, pref);
    }

    /**
     * Copies source input stream to destination file.
     * 
     * @param is
     *            the stream from which to copy the data
     * @param file
     *            the file to which to write the data
     * @param size
     *            the stream length.
     * @param options
     *            optional options parameter
     * 
     * @return the number of bytes copied.
     * @exception IOException
     *                thrown if an I/O error occurs accessing either the input
     *                or the output.
     */
    public static long copyToFile(InputStream is, File file, long size,
            CopyOptions options, ForceToStorage pref) throws IOException {

        return copyToFile(is, file, size, options, pref, null);
    }

    /**
     * Copies source input stream to destination file.
     * 
     * @param is
     *            the stream from which to copy the data
     * @param file
     *            the file to which to write the data
     * @param size
     *            the stream length.
     * @param options
     *            optional options parameter
     * @param tl
     *            timing listener, used for timing sync operations.
     * 
     * @return the number of bytes copied.
     * @exception IOException
     *                thrown if an I/O error occurs accessing either the input
     *                or the output.
     */
    public static long copyToFile(InputStream is, File file, long size,
            CopyOptions options, ForceToStorage pref, TimingListener tl)
            throws IOException {

        // A timing listener selects the force-capable stream subclass. Otherwise a plain
        // FileOutputStream is used.
        FileOutputStream fos;
        if (tl == null) {
            fos = new FileOutputStream(file);
        } else {
            fos = new ForceableFileOutputStream(file);
        }
        try {
            long copied = copy(is, fos, size, options);
            // With no preference, nothing is flushed or forced beyond what close does.
            if (pref != null) {

                // Flush first, to avoid too much kernel space usage
                fos.flush();

                // The clock is sampled only when a listener will receive the elapsed nanoseconds.
                long t = 0;
                if (tl != null) {
                    t = Clock.nanoTime();
                    tl.begin();
                }
                // end() is reported even if force throws, so begin and end always pair up.
                try {
                    pref.force(fos);
                } finally {
                    if (tl != null) {
                        tl.end(Clock.nanoTime() - t);
                    }
                }
            }
            return copied;
        } finally {

            // Close file
            fos.close();
        }
    }

    /**
     * Copies a source file to a destination file.
     * 
     * @param src
     *            the file to copy from
     * @param dst
     *            the file to copy to
     */
    public static void copyFile(File src, File dst) throws IOException {

        copyFile(src, dst, null, false, null, null);
    }

    /**
     * Copies a source file to a destination file.
     * 
     * @param src
     *            the file to copy from
     * @param dst
     *            the file to copy to
     * @param cksum
     *            optional checksum to use (computed, not applied)
     * @param sync
     *            flag to indicate whether output stream is synced
     * @param options
     *            optional copy options
     * @param pl
     *            progress listener (optional)
     */
    public static void copyFile(File src, File dst, Checksum cksum,
            boolean sync, CopyOptions options, ProgressListener2 pl)
            throws IOException {

        // If progress listener is present, create tracker
        ProgressTracker2 tracker = pl == null ? null : new ProgressTracker2(pl);

        // Open input source
        long t = 0;
        // Timing starts before the open, so sourceOpened reports the open cost in nanoseconds.
        if (pl != null) {
            t = Clock.nanoTime();
        }

        InputSource source;
        try {
            // Any open failure, checked or not, is rethrown as IOException naming the absolute
            // path.
            source = new FileInputSource(src, tracker, cksum);
        } catch (Throwable e) {
            throw new IOException("Failed to open (for read): "
                    + src.getAbsolutePath(), e);
        }
        if (pl != null) {
            pl.sourceOpened(Clock.nanoTime() - t);
        }
        try {

            // Write destination file
            //
            writeFile(source, dst, cksum, sync, options, t, pl, tracker);
        } catch (Throwable e) {
            // The source is still closed when writing fails. If that close also fails, its
            // IOException replaces the original error.
            try {
                source.close();
            } catch (Throwable e2) {
                throw new IOException("Failed to close (source): "
                        + src.getAbsolutePath(), e2);
            }
            throw e;
        }
        // On success, the close is checked separately so a failure there is reported rather than
        // lost.
        try {
            source.close();
        } catch (Throwable e2) {
            throw new IOException("Failed to close (source): "
                    + src.getAbsolutePath(), e2);
        }
    }

    // Write the destination file
    //
    private static void writeFile(InputSource source, File dst, Checksum cksum,
            boolean sync, CopyOptions options, long t, ProgressListener2 pl,
            ProgressTracker2 tracker) throws IOException {

        // If computing checksum, add wrap input source
        if (cksum != null) {
            // The wrapper replaces source, so the checksum sees every byte the copy reads.
            source = new ChecksumInputSource(source, cksum, tracker);
        }

        // Open destination
        if (tracker != null) {
            // The tracker exists exactly when pl does, so this restarts the clock for
            // destinationOpened.
            t = Clock.nanoTime();
        }
        FileOutputSource dstStream;
        try {
            dstStream = new FileOutputSource(dst, tracker);
        } catch (Throwable e) {
            throw new IOException("Failed to open (for write): "
                    + dst.getAbsolutePath(), e);
        }
        if (pl != null) {
            pl.destinationOpened(Clock.nanoTime() - t);
        }
        try {

            // Copy from source to destination
            long size = copyStream(source, dstStream, source.remaining(),
                    options, null);

            // Sync if specified
            if (sync) {
                if (pl != null) {
                    t = Clock.nanoTime();
                }
                // Buffered bytes must reach the channel before force(false), which syncs content
                // but not metadata.
                dstStream.flush();
                dstStream.getChannel().force(false);
                if (pl != null) {
                    pl.synced(size, Clock.nanoTime() - t);
                }
            }
        } catch (Throwable e) {
            // Same close-on-failure rule as for the source. A failed close replaces the original
            // error.
            try {
                dstStream.close();
            } catch (Throwable e2) {
                throw new IOException("Failed to close (destination): "
                        + dst.getAbsolutePath(), e2);
            }
            throw e;
        }

        try {
            dstStream.close();
        } catch (Throwable e2) {
            throw new IOException("Failed to close (destination): "
                    + dst.getAbsolutePath(), e2);
        }
    }

    /**
     * Core copy method. The stream input can be bounded to size <code>size</code>.
     * In general, the method will attempt to read/write as a single chunk, up
     * to <code>size</code> in size.
     * 
     * @param is
     *            the stream to copy from
     * @param os
     *            the stream to copy to
     * @param size
     *            the number of bytes to copy (-1 indicates unbounded)
     * @param token
     *            the cancellation token
     * @return the number of bytes copied
     * @exception IOException
     *                , AbortedException
     */
    private static long copyStream(InputStream is, OutputStream os, long size,
            CopyOptions options, CancellationToken token) throws IOException {

        return copyStream(is, os, size, options, token, null, null);
    }

    /**
     * Dispatch order: empty input, then fast copiers, then a threshold choice between single and
     * double buffering.
     */
    private static long copyStream(InputStream is, OutputStream os, long size,
            CopyOptions options, CancellationToken token,
            ByteCountListener listener, Checksum cksum) throws IOException {

        // If no data, return immediately
        if (size == 0) {
            // Zero returns before the fast copiers, so they are never invoked for empty input.
            return 0;
        }

        // If there are FAST versions of input or output
        // streams (which may involve copying),
        // use those instead
        if (is instanceof FastInputCopier) {
            FastInputCopier fic = (FastInputCopier) is;
            // Fast copiers ignore size, options, token, listener and checksum. The input side wins
            // when both sides offer one.
            return fic.copyTo(os);
        }
        if (os instanceof FastOutputCopier) {
            FastOutputCopier foc = (FastOutputCopier) os;
            return foc.copyFrom(is);
        }

        // Get parameters from options, if present
        long thresh = largeCopyThreshold;
        // Without options, the defaults are a 512-byte minimum buffer, no maximum, and the global
        // threshold.
        long minBuf = 512;
        long maxBuf = Long.MAX_VALUE;
        if (options != null) {
            // A disabled threshold forces single buffering. Enabled without its own threshold, the
            // global value applies.
            if (options.thresholdEnabled) {
                if (options.hasThreshold()) {
                    thresh = options.threshold;
                }
            } else {
                thresh = -1;
            }
            minBuf = options.minBufferSize;
            maxBuf = options.maxBufferSize;
        }

        // If threshold specifies double-buffered copying,
        // look at the threshold to see if we should use it
        boolean useDoubleBuffered = false;
        // Unbounded copies pass -1, so they never exceed a non-negative threshold. E.g. threshold
        // 1000 with size 5000 selects double buffering.
        if (thresh != -1) {
            if (size > thresh) {
                useDoubleBuffered = true;
            }
        }

        if (useDoubleBuffered) {

            return copyDoubleBuffered(is, os, size, minBuf, maxBuf, token,
                    listener, cksum);
        }

        return copyStream(is, os, size, minBuf, maxBuf, token, listener, cksum);
    }

    /**
     * Single-buffered, interruptible copy
     * 
     * @param is
     *            the stream to copy from
     * @param os
     *            the stream to copy to
     * @param size
     *            the number of bytes to copy (-1 indicates unbounded)
     * @return the number of bytes copied
     * @exception IOException
     */
    private static long copyStream(InputStream is, OutputStream os, long size,
            long minBuf, long maxBuf, CancellationToken token,
            ByteCountListener listener, Checksum cksum) throws IOException {

        return copyStream(is, os, size, minBuf, maxBuf, token, false, listener,
                cksum);
    }

    /**
     * Shared loop for both modes. Bounded copies read exactly size bytes; unbounded ones read
     * until the source reports no more data.
     */
    private static long copyStream(InputStream is, OutputStream os, long size,
            long minBuf, long maxBuf, CancellationToken token,
            boolean doubleBuffering, ByteCountListener listener, Checksum cksum)
            throws IOException {

        // Get interrupt abilities and size information
        InterruptibleInput interrupt = null;
        boolean boundedSource;
        long bufSize;

        if (size == -1) {

            // The source isn't bounded, so simply work
            // with a couple of bigger buffers
            //
            boundedSource = false;
            // Unbounded copies start from minBuf, then take the SizedInput size or a larger
            // available() count.
            bufSize = minBuf;

            // If the input stream has size, work with that
            // size first. Otherwise, use the available bytes
            // if that is larger
            //
            if (is instanceof SizedInput) {
                SizedInput sinput = (SizedInput) is;
                // The SizedInput size replaces minBuf even when it is smaller.
                bufSize = sinput.size();
            } else {
                int availSize = is.available();
                if (availSize > bufSize) {
                    bufSize = availSize;
                }
            }

            // Use the interruptibility of the source if
            // it is available
            if (is instanceof InterruptibleInput) {
                // Only unbounded copies consult isRunning. Bounded copies use the token instead.
                interrupt = (InterruptibleInput) is;
            }
        } else {

            // We know how much data to copy, so work with that
            //
            boundedSource = true;
            // Asks for a buffer as large as the whole copy. allocateBuffer caps it to maxBuf and
            // the pooled sizes.
            bufSize = size;
        }

        // Can have at most maxBuf, but prefer minBuf or before
        byte[] bytes1 = allocateBuffer(bufSize, maxBuf);

        // Optionally, set up the second buffer, and use
        // a flushing output stream
        byte[] bytes2 = null;
        FlushingOutputStream fos = null;

        if (doubleBuffering) {
            // Can have at most maxBuf, but prefer minBuf or before
            bytes2 = allocateBuffer(bufSize, maxBuf);
            // The wrapper replaces os for the rest of the copy. The finally block clears its
            // close-underlying flag.
            fos = new FlushingOutputStream(os, false);
            os = fos;
        }

        try {
            int n;
            // Used only to report total elapsed time in write-failure messages.
            long ts0 = System.currentTimeMillis();
            if (boundedSource) {

                // The size was specified, so go by that

                long orgSize = size;
                long tInterval;
                // Without a token the interval is Long.MAX_VALUE, so the cancellation check never
                // runs.
                if (token == null) {
                    tInterval = Long.MAX_VALUE;
                } else {
                    tInterval = token.checkInterval();
                }
                long tCounter = 0;
                long readSoFar = 0;

                byte[] bytes = null;
                while (size > 0) {

                    // Select the next buffer and switch to the other
                    //
                    if (bytes == null) {
                        bytes = bytes1;
                    } else {
                        // Without double buffering, every chunk reuses bytes1.
                        if (doubleBuffering) {
                            if (bytes == bytes1) {
                                bytes = bytes2;
                            } else {
                                bytes = bytes1;
                            }
                        }
                    }

                    // Read amount stays within buffer range
                    long readLimit = size;
                    // Each chunk is at most one buffer, e.g. 3 MiB through 1 MiB buffers takes
                    // three chunks.
                    if (readLimit > bytes.length) {
                        readLimit = bytes.length;
                    }

                    // Read it
                    int read = 0;
                    int n0 = (int) readLimit;

                    // Sample time stamp #0
                    long ts1 = System.currentTimeMillis();
                    int n00 = n0;
                    while (n0 > 0) {

                        // Abort check
                        if (token != null) {
                            // Cancellation is checked once at least interval bytes have been read
                            // since the last check, not on every read.
                            if (tCounter >= tInterval) {

                                if (token.isCancelled()) {
                                    throw new AbortedException();
                                }

                                tCounter = 0;
                            }
                        }

                        // Read from source into buffer
                        try {
                            n = is.read(bytes, read, n0);

                            // If abort, throw exception (bypass any further
                            // wrapping)
                        } catch (AbortedException e) {
                            // Rethrown unwrapped so callers can tell cancellation apart from I/O
                            // failure.
                            throw e;

                            // Else, wrap exception and provide info about
                            // state
                        } catch (Throwable e) {
                            // The message records progress: bytes wanted, bytes read so far, and
                            // the total expected.
                            throw new IOException("Failed to read "
                                    + n0
                                    + " byte(s) from source after reading "
                                    + readSoFar
                                    + " out of "
                                    + orgSize
                                    + " byte(s): " + e.getMessage(), e);
                        }
                        // A bounded copy needs exactly size bytes, so a short source, or a read
                        // returning 0, throws EOFException.
                        if (n <= 0) {

                            // Failed to read any data - assume EOF
                            throw new EOFException();
                        }
                        read += n;
                        n0 -= n;
                        readSoFar += n;

                        tCounter += n;
                    }
                    // Sample time stamp #1
                    long ts2 = System.currentTimeMillis();
                    try {

                        // Write data to destination
                        writeChunk(bytes, 0, read, os, listener, cksum);

                        // readLimit equals read here, because the fill loop exits only when n0
                        // reaches 0.
                        size -= readLimit;
                    } catch (AbortedException e) {
                        throw e;
                    } catch (Throwable e) {

                        long ts3 = System.currentTimeMillis();

                        long t = ts3 - ts0;
                        long rwStamp = ts2 - ts1;
                        long wStamp = ts3 - ts2;

                        // Bytes written so far are orgSize - size, since size shrinks only after a
                        // successful write.
                        throw new IOException("Failed to write to destination"
                                + " (attempting to write " + n00
                                + " byte(s)."
                                + " Written "
                                + (orgSize - size)
                                + " out of "
                                + orgSize
                                + "). Total read/write time: "
                                + TimeSpan.fromMillis(t) + " [" + t + " ms]"
                                + ", last read time: "
                                + TimeSpan.fromMillis(rwStamp) + " ["
                                + rwStamp + " ms]" + ", last write time: "
                                + TimeSpan.fromMillis(wStamp) + " [" + wStamp
                                + " ms]" + ": " + e.getMessage(), e);

                    }

                }

                // The requested size equals the bytes copied, because any shortfall has already
                // thrown.
                return orgSize;
            } else {

                long total = 0;

                byte[] bytes = null;
                boolean go = true;
                while (go) {

                    // Select the next buffer and switch to the other
                    //
                    if (bytes == null) {
                        bytes = bytes1;
                    } else {
                        if (doubleBuffering) {
                            if (bytes == bytes1) {
                                bytes = bytes2;
                            } else {
                                bytes = bytes1;
                            }
                        }
                    }

                    // Read amount stays within buffer range
                    long readLimit = bytes.length;

                    // Read it
                    int read = 0;
                    // Unbounded chunks always try to fill the whole buffer.
                    int n0 = (int) readLimit;

                    long nTotal0 = total;
                    while (n0 > 0) {

                        // Read from source into buffer
                        n = is.read(bytes, read, n0);
                        // A read of 0 or -1 ends the copy. Any partial chunk is written first,
                        // except when available() reports bytes but nothing has been read at all.
                        if (n <= 0) {

                            int aux = is.available();

                            if (aux <= 0) {
                                if (read > 0) {
                                    writeChunk(bytes, 0, read, os, listener,
                                            cksum);
                                }
                                return total;
                            } else {
                                // Nothing read in total gives EOFException. Nothing read in this
                                // chunk returns without writing.
                                if (total == 0) {
                                    throw new EOFException();
                                } else if (total == nTotal0) {
                                    return total;
                                } else {
                                    if (read > 0) {
                                        writeChunk(bytes, 0, read, os,
                                                listener, cksum);
                                    }
                                    return total;
                                }
                            }
                        }
                        read += n;
                        n0 -= n;
                        total += n;

                        // break leaves only the fill loop. The outer loop writes the partial chunk
                        // and then stops.
                        if (interrupt != null) {
                            if (!interrupt.isRunning()) {
                                go = false;
                                break;
                            }
                        }
                    }

                    // Write data to destination
                    writeChunk(bytes, 0, read, os, listener, cksum);
                }

                return total;
            }
        } catch (AbortedException e) {
            // AbortedException and IOException pass through unchanged. Anything else is wrapped as
            // IOException.
            throw e;
        } catch (IOException e) {
            throw e;
        } catch (Throwable e) {
            throw new IOException(e);
        } finally {
            // Buffers return to their pools on every exit path, including failures.
            releaseBuffer(bytes1);

            if (bytes2 != null) {
                releaseBuffer(bytes2);
            }

            if (fos != null) {
                fos.setCloseUnderlying(false);
            }
        }
    }

    // Writes a chunk of data, notifying listener and updating
    // checksum as appropriate
    private static void writeChunk(byte[] bytes, int offs, int len,
            OutputStream os, ByteCountListener listener, Checksum cksum)
            throws IOException {

        // Listener and checksum update only after the write succeeds, so they never count
        // unwritten bytes.
        os.write(bytes, offs, len);

        if (listener != null) {
            listener.onBytes(len);
        }

        if (cksum != null) {
            cksum.update(bytes, offs, len);
        }
    }

    // Double-buffered version of interruptible stream copy
    private static long copyDoubleBuffered(InputStream is, OutputStream os,
            long size, long minBuf, long maxBuf, CancellationToken token,
            ByteCountListener listener, Checksum cksum) throws IOException {

        // Delegate
        return copyStream(is, os, size, minBuf, maxBuf, token, true, listener,
                cksum);
    }

    /**
     * Allocates buffer of size <code>n</code>.
     * 
     * @param n
     *            the buffer size
     * @return byte[] the buffer allocated
     */
    public static byte[] allocateBuffer(long n) {

        // n also serves as the cap, so the request is never raised above its own size.
        return allocateBuffer(n, n);
    }

    /**
     * Allocates buffer of size <code>n</code>.
     * 
     * @param n
     *            the buffer size
     * @param max
     *            the maximum buffer size
     * @return byte[] the buffer allocated
     */
    public synchronized static byte[] allocateBuffer(long n, long max) {

        // Cap buffer size by max, if positive
        long bSize = n;
        // A non-positive max means no cap.
        if (max > 0 && n > max) {
            bSize = max;
        }

        // Find the buffer size to used based on
        // its size
        int index = 0;
        // Picks the largest preferred size not above bSize. E.g. 300,000 gives 262,144, 5 MiB
        // gives 1 MiB, and anything under 1024 still gets 1024.
        while ((index < bufferSizes.length) && (bSize < bufferSizes[index])) {

            index++;
        }
        if (index == bufferSizes.length) {
            index--;
        }

        // Get best-bet buffer size to use, and buffer pool to use
        int bfSize = bufferSizes[index];
        // Pools are created lazily, one per preferred size.
        List bPool = bufferPools[index];

        // Create buffer pool if necessary and make sure
        // it has at least one buffer of the desired size
        //
        if (bPool == null) {

            // Create the pool
            bPool = new LinkedList();

            // Put it into the buffer pool array
            bufferPools[index] = bPool;
        }

        // Make sure we have at least one buffer
        if (bPool.size() == 0) {

            // Create a new buffer
            byte[] bytes = new byte[bfSize];

            // Put it in the pool
            bPool.add(bytes);
        }

        // The buffer leaves its pool while in use. Both this and releaseBuffer lock on the class.
        byte[] bytes = (byte[]) bPool.remove(0);
        return bytes;
    }

    /**
     * Releases buffer
     * 
     * @param bytes
     *            the buffer to release
     */
    public synchronized static void releaseBuffer(byte[] bytes) {

        // Find the buffer size to used based on
        // its size
        int index = 0;
        // Finds the pool by exact length, so only buffers from allocateBuffer may be released.
        while ((index < bufferSizes.length)
                && (bytes.length != bufferSizes[index])) {

            index++;
        }

        // Get the pool
        List bPool = bufferPools[index];
        // Pools never shrink. Each keeps as many buffers as were ever out at once.
        bPool.add(bytes);

    }

    /**
     * Enumeration of options for making sure file data and metadata persist in
     * storage.<br>
     * 
     */
    public enum ForceToStorage {
        /**
         * The method performs no specific storage initiatives. It is
         * effectively a no-op.
         */
        NONE,
        /**
         * The method requests storage systems to sync the data section of the
         * underlying file.
         */
        DATA,
        /**
         * The method requests storage systems to sync the data and metadata
         * section of the underlying file.
         */
        META_AND_DATA;

        /**
         * Determines if metadata is forced to persistent storage.
         * 
         * @return <code>true</code> if metadata is forced to persistent
         *         storage, <code>false</code> otherwise
         */
        public boolean metadata() {
            // Only META_AND_DATA covers metadata. DATA and NONE return false.
            switch (this) {
            case META_AND_DATA:
                return true;
            default:
                return false;
            }
        }

        /**
         * Forces the file content to be flushed to disk as appropriate.
         * 
         * @param fos
         *            the FileOutputStream to flush
         * 
         * @throws IOException
         *             on error forcing data to disk.
         */
        public void force(FileOutputStream fos) throws IOException {
            // force(true) also syncs metadata. NONE does nothing.
            switch (this) {
            case META_AND_DATA:
                fos.getChannel().force(true);
                break;
            case DATA:
                fos.getChannel().force(false);
                break;
            default:
            }
        }

        /**
         * Forces the file content to be flushed to disk as appropriate.
         * 
         * @param fchannel
         *            the file channel to flush
         * @param timer
         *            the timer used to report elapsed time (used for timing
         *            forced writes)
         * @throws IOException
         *             on error forcing data to disk.
         */
        public void force(FileChannel fchannel, TimingListener timer)
                throws IOException {
            // Same mapping as force(FileOutputStream), but timed through FileUtils.forceTimed.
            switch (this) {
            case META_AND_DATA:
                FileUtils.forceTimed(fchannel, true, timer);
                break;
            case DATA:
                FileUtils.forceTimed(fchannel, false, timer);
                break;
            default:
            }
        }
    }
}
