package app.upload;

import java.util.Iterator;
import java.util.List;

/**
 * Returns the entries of an EntryStream that fall within a list of ranges. The stream only moves forward:
 * entries before the start of the next range are skipped, and a range ends after the entry at its end position.
 * When no range is left, null is returned.
 */
public class EntryIterator implements EntrySource {
    /**
     * The stream whose entries are read.
     */
    private EntryStream sink;

    /**
     * The collection of ranges.
     */
    private List /* <LongRange> */ ranges;

    /**
     * The iterator of the collection of ranges, to pick the next range when the current one is consumed.
     */
    private Iterator /* <LongRange> */ rangeIterator;
    
    /**
     * The current range. 
     */
    private LongRange currentRange;

    /**
     * The position of the iteration within the stream.
     */
    private long position;

    /**
     * Create a range iterator.
     * 
     * @param sink   The stream of entries.
     * @param ranges The list of ranges.
     */
    public EntryIterator(final EntryStream sink, final List /* <LongRange> */ ranges) {
        super();
        this.sink = sink;
        this.ranges = ranges;
        rangeIterator = this.ranges.iterator();
        currentRange = null;
    }

    @Override
    public synchronized TransferEntry next() {
        if (currentRange == null) {
            if (rangeIterator.hasNext()) {
                currentRange = (LongRange)rangeIterator.next();
            }
            if (currentRange == null) {
                return null; // no ranges left
            }

            // make sure we are not before the first entry
            // of the range (i.e., might happen between different
            // ranges).
            final long skip = currentRange.getStart() - position;
            if (skip > 0) {
                this.sink.skip(skip);
                position += skip;
            }
        }
        final TransferEntry entry = this.sink.next();
        if (position == currentRange.getEnd()) {
            currentRange = null;  // range consumed
        }
        position += 1;
        return entry;
    }
}
