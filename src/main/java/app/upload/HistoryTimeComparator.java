/*
 * Orders TransferHistory objects by ascending update time, returning -1, 0 or 1 instead of
 * subtracting; loadAll uses it to hand histories out oldest first.
 */
package app.upload;

import java.util.Comparator;

class HistoryTimeComparator implements Comparator {
    public int compareByUpdateTime(TransferHistory t1, TransferHistory t2) {
        if (t1.getUpdateTime() < t2.getUpdateTime()) {
            return -1;
        } else {
            return t1.getUpdateTime() > t2.getUpdateTime() ? 1 : 0;
        }
    }

    @Override
    public int compare(Object o1, Object o2) {
        return this.compareByUpdateTime((TransferHistory)o1, (TransferHistory)o2);
    }
}
