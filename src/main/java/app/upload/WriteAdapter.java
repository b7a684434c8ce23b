/*
 * Adapts a NamedContent generator to StreamWriter: the content writes through a counting stream,
 * and the number of bytes written is returned.
 */
package app.upload;

import java.io.IOException;
import java.io.OutputStream;

/**
 * Adapter to write to a stream from a generator
 */
class WriteAdapter implements StreamWriter {

    public WriteAdapter(NamedContent ic) {
        content = ic;
    }

    @Override
    public long write(OutputStream os, CancellationToken c)
            throws IOException {
        CountingOutputStream cos = new CountingOutputStream(os);
        try {
            content.writeContent(new OutputStreamWrapper(cos), c);
            // The count is read before the finally closes the counting wrapper.
            return cos.getCount();
        } finally {
            cos.close();
        }
    }

    private NamedContent content;
}
