/*
 * Label given the field-label-optional style class, with its text set only when non-null.
 */
package app.upload;

import javafx.scene.control.Label;

public class OptionalLabel extends Label {
    public OptionalLabel() {
        this((String)null);
    }

    public OptionalLabel(String text) {
        if (text != null) {
            this.setText(text);
        }

        this.getStyleClass().add("field-label-optional");
    }
}
