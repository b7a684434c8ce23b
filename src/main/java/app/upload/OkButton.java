/*
 * A text button with the ok-button style class added for CSS.
 */
package app.upload;

import javafx.scene.control.Button;

public class OkButton extends Button {

	public OkButton(String text) {
		super(text);
		getStyleClass().add("ok-button");
	}
}
