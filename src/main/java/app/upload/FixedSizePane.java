/*
 * Icon button showing an error icon, at its default size or a given size.
 */
package app.upload;

public class FixedSizePane extends IconButton {

    public FixedSizePane() {
        super(new ErrorIcon());
    }

    public FixedSizePane(int size) {
        super(new ErrorIcon(size));
    }

}
