package app.upload;

import java.io.OutputStream;

/**
 * An output stream that discards everything written to it (also named DiscardOutputStream).
 */
public class DiscardStream extends OutputStream {

    public static final DiscardStream DISCARD = new DiscardStream();

    @Override
    public void write(int b) {
    }

    @Override
    public void write(byte[] b, int off, int len) {
    }
}
