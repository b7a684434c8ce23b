package app.upload;

import java.io.IOException;
import java.io.OutputStream;

/**
 * Writes generated content to a stream, returning the number of bytes written.
 */
public interface StreamWriter {

    long write(OutputStream os, CancellationToken c) throws IOException;
}
