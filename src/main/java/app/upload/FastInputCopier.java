package app.upload;

import java.io.IOException;
import java.io.OutputStream;

/**
 * An input that copies itself to an output in its own faster way.
 */
public interface FastInputCopier {

    long copyTo(OutputStream os) throws IOException;
}
