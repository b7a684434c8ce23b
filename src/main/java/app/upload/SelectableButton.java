/*
 * Button with the general-button style that swaps between the selected and unselected style
 * classes. Mnemonic parsing is off, so underscores in the title show literally.
 */
package app.upload;

import javafx.scene.control.Button;

public class SelectableButton extends Button {
    public SelectableButton(String title) {
        super(title);
        setMnemonicParsing(false);
        getStyleClass().add("general-button");
        getStyleClass().add("unselected");
    }

    public void select() {
        getStyleClass().remove("unselected");
        getStyleClass().add("selected");
    }

    public void deselect() {
        getStyleClass().remove("selected");
        getStyleClass().add("unselected");
    }

}
