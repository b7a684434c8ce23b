/*
 * Pairs a size with an optional limit. A null limit means there is no limit, and hasLimit then
 * returns false.
 */
package app.upload;

public class SizeBound {

    public SizeBound(long n, Long s) {
        this.size = n;
        this.limit = s;
    }

    public long getSize() {
        return size;
    }

    public boolean hasLimit() {
        if (limit == null) {
            return false;
        }

        return true;
    }

    public Long getLimit() {
        return limit;
    }

    private Long limit;
    private long size;
}
