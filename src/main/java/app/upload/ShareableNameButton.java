/*
 * SelectableButton that also carries the shareable-name style class for its own styling.
 */
package app.upload;

public class ShareableNameButton extends SelectableButton {
    public ShareableNameButton(String str) {
        super(str);
        getStyleClass().add("shareable-name");
    }

}
