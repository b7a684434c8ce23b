package app.upload;

/**
 * A supplemental file of a download shareable: its object id, name, size and CRC-32 (0 when none).
 */
public class SupplementalFile {

    private long oid;
    private String fileName;
    private long size;
    private long checksum;

    public SupplementalFile(long oid, String fileName, long size, long checksum) {
        this.oid = oid;
        this.fileName = fileName;
        this.size = size;
        this.checksum = checksum;
    }

    public long getOid() {
        return this.oid;
    }

    public String getFileName() {
        return this.fileName;
    }

    public long getSize() {
        return this.size;
    }

    public long getChecksum() {
        return this.checksum;
    }
}
