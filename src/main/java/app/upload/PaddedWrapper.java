/*
 * IconButton showing a plus icon. The sized form passes size + 4, so size 12 gives 16.
 */
package app.upload;

public class PaddedWrapper  extends IconButton {
    public PaddedWrapper() {
        super(new PlusIcon());
    }

    public PaddedWrapper(int size) {
        super(new PlusIcon(size), size + 4 );
    }
}
