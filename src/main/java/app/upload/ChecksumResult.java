package app.upload;

/**
 * Return result for a computation of checksum of data. This class is
 * primarily useful when returning the results of the computation
 * of a checksum for a stream, because the result includes the number
 * of bytes read, as well as the result checksum.
 */
public class ChecksumResult {
    /**
     * Number of bytes actually consumed, which may be below the requested limit.
     */
    private long length;
    private long checksum;

    /**
     * Values are stored as given; nothing is validated.
     */
    public ChecksumResult(long length,
                          long checksum) {
        this.length = length;
        this.checksum = checksum;
    }

    public long getChecksum() {
        return checksum;
    }

}
