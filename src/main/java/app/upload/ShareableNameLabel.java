/*
 * Label styled only as shareable-name: default style classes are cleared, and null text leaves it
 * empty.
 */
package app.upload;

import javafx.scene.control.Label;

public class ShareableNameLabel extends Label {

	public ShareableNameLabel() {
		this(null);
	}

	public ShareableNameLabel(String text) {
		super();
		if (text != null) {
			this.setText(text);
		}
		this.getStyleClass().clear();
		this.getStyleClass().add("shareable-name");
	}
}
