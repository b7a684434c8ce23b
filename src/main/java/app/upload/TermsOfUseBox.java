/*
 * VBox holding one wrapping label with the terms text, its default style classes replaced by
 * terms-of-use.
 */
package app.upload;

import javafx.scene.control.Label;
import javafx.scene.layout.VBox;

public class TermsOfUseBox extends VBox {

	public TermsOfUseBox(String terms) {
		super();
		Label topLabel = new Label(terms);
		topLabel.getStyleClass().clear();
		topLabel.getStyleClass().add("terms-of-use");
		topLabel.setWrapText(true);
		this.getChildren().add(topLabel);
	}
}
