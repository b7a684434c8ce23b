/*
 * A tree node that tracks three done/total pairs: a first counter, a second counter and a byte
 * count. Kind 1 goes with "selected and full", kind 3 with "unselected and zero", and kind 2 with
 * partial progress. A new group copies its parent's state. onBusy sets the whole subtree to full
 * or zero via children's onBusyChanged, which reports nothing upward, and then sends one set of
 * deltas upward. onProgress applies deltas arriving from below, recomputes the kind and passes the
 * deltas on.
 */
package app.upload;

import java.util.List;

public class ProgressGroup extends ListingEntry {

    private long total;
    /**
     * Holds the totalBytes or weightTotal constructor argument, not the weight passed to
     * ListingEntry; getWeight returns this value.
     */
    private long weight;
    private long firstTotal;
    private long secondTotal;
    private long done;
    private long firstDone;
    private long secondDone;
    private boolean selected;

    /**
     * If the parent is kind 3 the child starts unselected, if kind 1 selected, otherwise it
     * follows the parent's flag. A selected child with total 500 starts with done 500; an
     * unselected one starts at 0.
     */
    public ProgressGroup(ProgressGroup parent, String name, long id, long weight, long total,
                         long totalBytes, long halfTotal, long secondHalfTotal) {
        super(parent, name, id, weight);
        this.total = total;
        this.weight = totalBytes;
        this.firstTotal = halfTotal;
        this.secondTotal = secondHalfTotal;
        // Local copy that shadows the field until it is stored below.
        boolean selected;
        if (parent.getKind() == 3) {
            selected = false;
        } else if (parent.getKind() == 1) {
            selected = true;
        } else {
            selected = parent.isSelected();
        }
        setKind(selected ? 1 : 3);
        this.selected = selected;
        this.done = selected ? total : 0;
        this.firstDone = selected ? firstTotal : 0;
        this.secondDone = selected ? secondTotal : 0;
        setChild(ByteFormatter.format(done) + " of " + ByteFormatter.format(this.total));
    }

    /**
     * Root constructor: with no parent it starts selected, kind 1, with every counter at its
     * total.
     */
    public ProgressGroup(String name, long id, long weight, long total,
                         long weightTotal, long halfTotal, long secondHalfTotal) {
        super(null, name, id, weight);
        this.total = total;
        this.weight = weightTotal;
        this.firstTotal = halfTotal;
        this.secondTotal = secondHalfTotal;
        setKind(1);
        this.selected = true;
        this.done = total;
        this.firstDone = firstTotal;
        this.secondDone = secondTotal;
        setChild(ByteFormatter.format(done) + " of " + ByteFormatter.format(total));
    }

    public long getTotal() {
        return total;
    }

    public long getFirstTotal() {
        return firstTotal;
    }

    public long getSecondTotal() {
        return secondTotal;
    }

    public long getDone() {
        return done;
    }

    public long getFirstDone() {
        return firstDone;
    }

    public long getSecondDone() {
        return secondDone;
    }

    public long getWeight() {
        return weight;
    }

    public boolean isSelected() {
        return selected;
    }

    /**
     * With all totals zero the group is both complete and reset; onProgress tests completeness
     * first, so such a group ends up kind 1.
     */
    private boolean isComplete() {
        return firstDone == firstTotal && secondDone == secondTotal;
    }

    private boolean isReset() {
        return firstDone == 0 && secondDone == 0;
    }

    @Override
    public void onBusy(boolean busy) {
        int kind = getKind();
        setKind(busy ? 1 : 3);
        selected = busy;
        // Children switch silently, so this node's single onProgress call below carries the change
        // for the whole subtree.
        for (ListingEntry child : (List<ListingEntry>) getChildren())
            child.onBusyChanged(busy);
        // Each delta moves a counter to its total or to zero, e.g. firstTotal 5 and firstDone 2
        // give +3 when busy and -2 when not.
        long deltaCounted = busy ? firstTotal - firstDone : -firstDone;
        long deltaExtra = busy ? secondTotal - secondDone : -secondDone;
        long deltaBytes = busy ? (total - done) : -done;
        // The first delta also moves by one when the kind crosses into or out of 3. From kind 3
        // with firstTotal 4 and firstDone 0, busy gives 4 + 1 = 5.
        if (kind == 3 && getKind() != 3) {
            deltaCounted += 1;
        }
        if (kind != 3 && getKind() == 3) {
            deltaCounted -= 1;
        }
        // Assigned only after the deltas, which are computed from the old values.
        firstDone = busy ? firstTotal : 0;
        secondDone = busy ? secondTotal : 0;
        done = busy ? total : 0;
        if (getTree() != null) {
            getTree().onProgress(deltaCounted, deltaExtra, deltaBytes);
        }
        setChild(ByteFormatter.format(done) + " of " + ByteFormatter.format(total));
        notifyListeners();
    }

    @Override
    public void onBusyChanged(boolean busy) {
        setKind(busy ? 1 : 3);
        selected = busy;
        firstDone = busy ? firstTotal : 0;
        secondDone = busy ? secondTotal : 0;
        done = busy ? total : 0;
        for (ListingEntry child : (List<ListingEntry>) getChildren())
            child.onBusyChanged(busy);
        setChild(ByteFormatter.format(done) + " of " + ByteFormatter.format(total));
        notifyListeners();
    }

    /**
     * Adds the deltas first, then picks the kind. With totals (3, 10), done values of (3, 10) give
     * kind 1, (0, 0) give kind 3, and (1, 4) give kind 2.
     */
    @Override
    public void onProgress(long deltaCounted, long deltaExtra, long deltaBytes) {
        firstDone += deltaCounted;
        secondDone += deltaExtra;
        done += deltaBytes;
        int kind = getKind();
        if (isComplete()) {
            setKind(1);
            selected = true;
            if (kind == 3)
                deltaCounted += 1;
        } else if (isReset()) {
            setKind(3);
            selected = false;
            if (kind != 3)
                deltaCounted -= 1;
        } else {
            // Partial progress keeps the previous selected flag.
            setKind(2);
            if (kind == 3)
                deltaCounted += 1;
        }
        if (getTree() != null) {
            // Forwards the possibly adjusted first delta, so ancestors see the kind change as well
            // as the counts.
            getTree().onProgress(deltaCounted, deltaExtra, deltaBytes);
        }
        setChild(ByteFormatter.format(done) + " of " + ByteFormatter.format(total));
        notifyListeners();
    }
}
