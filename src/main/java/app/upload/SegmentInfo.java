/*
 * Value object holding a segment's position, size, time and integer type, fixed at construction
 * and read through getters; nothing here interprets the type code.
 */
package app.upload;

public class SegmentInfo {
    private long position;
    private long size;
    private long time;
    private int type;

    public SegmentInfo(long position, long size, long time, int type) {
        this.position = position;
        this.size = size;
        this.time = time;
        this.type = type;
    }

    public long getPosition() {
        return this.position;
    }

    public long getSize() {
        return this.size;
    }

    public long getTime() {
        return this.time;
    }

    public int getType() {
        return this.type;
    }
}
