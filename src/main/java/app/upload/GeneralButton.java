/*
 * Button with the given label that carries the general-button style class for stylesheet rules.
 */
package app.upload;

import javafx.scene.control.Button;

public class GeneralButton extends Button {

    public GeneralButton(String label) {
        super(label);
        this.getStyleClass().add("general-button");
    }
}
