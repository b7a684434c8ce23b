package app.upload;

import java.util.zip.Checksum;

/**
 * An InputSource that adds every byte read from its source to a checksum.
 */
public class ChecksumInputSource extends MonitoredInputStream {

    public ChecksumInputSource(InputSource in, Checksum checksum, ProgressTracker2 tracker) {
        super(in, checksum);
    }
}
