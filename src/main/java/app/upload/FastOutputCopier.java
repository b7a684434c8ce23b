package app.upload;

import java.io.IOException;
import java.io.InputStream;

/**
 * An output that fills itself from an input in its own faster way.
 */
public interface FastOutputCopier {

    long copyFrom(InputStream is) throws IOException;
}
