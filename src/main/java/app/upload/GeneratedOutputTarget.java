/*
 * Base for targets that produce their own output through writeOutput instead of receiving copied
 * streams. copyTo always throws an AssertionError, and the target reports one thread and ignores
 * thread requests.
 */
package app.upload;

import java.io.IOException;

/**
 * An output target that can push data to an output stream
 */
public abstract class GeneratedOutputTarget implements OutputTarget {

    @Override
    public int getThreadCount() {
        return 1;
    }

    @Override
    public int getMaxThreads() {
        return 1;
    }

    @Override
    public void setThreads(int n) {
    }

    @Override
    public final void copyTo(InputSource source, String mimeType) {
        throw new AssertionError("Cannot copy to generated output");
    }

    protected abstract void writeOutput(XmlElement params, InputSource source)
            throws IOException;
}
