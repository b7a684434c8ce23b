/*
 * Titled button with the general-button style that runs the given handler on mouse click.
 */
package app.upload;

import javafx.event.EventHandler;
import javafx.scene.control.Button;

public class ActionButton extends Button {
    public ActionButton(String title, EventHandler f) {
        super(title);
        // The handler is registered for mouse clicks, so keyboard activation of the button does
        // not trigger it.
        setOnMouseClicked(f);
        getStyleClass().add("general-button");
    }

}
