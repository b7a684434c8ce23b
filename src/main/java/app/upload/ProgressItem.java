/*
 * Leaf node of the progress tree. It only toggles between kind 1 and 3 and reports its own
 * contribution upward on onBusy.
 */
package app.upload;

public class ProgressItem extends ListingEntry {

    /**
     * Starting kind follows the same parent rule as ProgressGroup's child constructor.
     */
    public ProgressItem(ProgressGroup parent, String name, long id, long weight) {
        super(parent, name, id, weight);
        boolean selected;
        if (parent.getKind() == 3) {
            selected = false;
        } else if (parent.getKind() == 1) {
            selected = true;
        } else {
            selected = parent.isSelected();
        }
        setKind(selected ? 1 : 3);
    }

    @Override
    public void onBusy(boolean busy) {
        setKind(busy ? 1 : 3);
        // A leaf adds nothing to the first counter, one to the second counter and its total bytes
        // to the byte count, e.g. +1 and +2048 when made busy.
        long deltaFolder = 0;
        long deltaCount = busy ? 1 : -1;
        long deltaBytes = busy ? getTotalBytes() : -getTotalBytes();
        getTree().onProgress(deltaFolder, deltaCount, deltaBytes);
        notifyListeners();
    }

    @Override
    public void onBusyChanged(boolean busy) {
        // Parent-driven change; the parent reports the totals, so nothing is sent upward here.
        setKind(busy ? 1 : 3);
        notifyListeners();
    }

}
