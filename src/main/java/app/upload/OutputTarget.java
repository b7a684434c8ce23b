/*
 * Destination for transferred content, with a thread count callers can query and request.
 */
package app.upload;

import java.io.IOException;

/**
 * Something that can consume content
 */
public interface OutputTarget {

    public int getThreadCount();

    public int getMaxThreads();

    public void setThreads(int n);

    public void copyTo(InputSource source, String mimeType) throws IOException;
}
