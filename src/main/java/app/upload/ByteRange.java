/*
 * Holds a byte offset and a length that may be null; neither value can change after construction.
 */
package app.upload;

public class ByteRange {
    
    private long offset;
    private Long length;
    
    public ByteRange(long offset,Long length) {
        this.offset = offset;
        this.length = length;
    }
    public long getOffset() {
        return offset;
    }
    public Long getLength() {
        return length;
    }

}
