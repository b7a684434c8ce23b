/*
 * Label given the unsupported-label style class; the text is set only when a non-null value is
 * passed.
 */
package app.upload;

import javafx.scene.control.Label;

public class UnsupportedLabel extends Label {
    public UnsupportedLabel() {
        this(null);
    }

    public UnsupportedLabel(String text) {
        if (text != null) {
            setText(text);
        }
        getStyleClass().add("unsupported-label");
    }
}
