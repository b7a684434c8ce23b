/*
 * Compresses a whole stream with Deflate into memory and wraps the bytes as an InputSource,
 * borrowing the working buffer from a shared static pool and pushing it back afterwards.
 */
package app.upload;

import arc.streams.StreamCopy;

import java.io.IOException;
import java.io.InputStream;
import java.util.Stack;
import java.util.zip.DeflaterOutputStream;

/**
 * Deflate-compresses streams into memory, reusing pooled buffers.
 */

public class StreamCompressor {
    /**
     * Both borrowBuffer and returnBuffer synchronize on the class, so threads share the pool one
     * at a time.
     */
    private static Stack bufferPool = new Stack();

    public static InputSource compress(InputStream toCompress) throws IOException {
        ByteArrayBuffer buffer;
        DeflaterOutputStream output;

        // Initial capacity is half of available(), so 10,000 available bytes gives 5,000, and it
        // can be zero.
        buffer = borrowBuffer((int) (toCompress.available() * 0.5));

        try {
            output = new DeflaterOutputStream(buffer);

            StreamCopy.copy(toCompress, output);

            // Closing finishes the Deflate stream, so the final compressed data is in the buffer
            // before toByteArray reads it.
            output.close();

            return new ByteArrayInputSource(buffer.toByteArray());
        } finally {
            // The buffer goes back to the pool whether compression succeeds or throws.
            returnBuffer(buffer);
        }
    }

    private static synchronized ByteArrayBuffer borrowBuffer(int size) {
        ByteArrayBuffer buffer;

        if ( bufferPool.isEmpty() ) {
            buffer = new ByteArrayBuffer(size);
        } else {
            buffer = (ByteArrayBuffer) bufferPool.pop();

            buffer.reset(size);
        }

        return buffer;
    }

    private static synchronized void returnBuffer(ByteArrayBuffer buffer) {
        bufferPool.push(buffer);
    }
}
