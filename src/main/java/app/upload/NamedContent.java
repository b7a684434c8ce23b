/*
 * Base for content written by a generator method instead of read from a stream. Its size and short
 * name come from its own fields rather than from the stream.
 */
package app.upload;

import java.io.IOException;
import java.io.OutputStream;

/**
 * A named content generator.
 */
public abstract class NamedContent extends ContentItem {

    protected NamedContent(String tag, InputSource stream, String fullName) throws IOException {
        super(tag, stream, fullName);
    }

    @Override
    public long getSize() {
        return size;
    }

    @Override
    public String getShortName() {
        return shortName;
    }

    protected abstract void writeContent(OutputStream os, CancellationToken c);

    private String shortName;

    private long size;
}
