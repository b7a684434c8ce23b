/*
 * Icon button with a bin icon; the sized form limits its height to the size plus 8.
 */
package app.upload;

public class SizedPane extends IconButton {
    
    public SizedPane() {
        super(new BinIcon());
    }

    public SizedPane(int size) {
        super(new BinIcon(size));
        this.setMaxHeight(size + 8);
    }
}
