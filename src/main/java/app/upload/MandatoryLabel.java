/*
 * Label given the field-label-mandatory style class; a null text leaves the label's text unset.
 */
package app.upload;

import javafx.scene.control.Label;

public class MandatoryLabel extends Label {
    public MandatoryLabel() {
        this((String)null);
    }

    public MandatoryLabel(String text) {
        if (text != null) {
            this.setText(text);
        }

        this.getStyleClass().add("field-label-mandatory");
    }
}
