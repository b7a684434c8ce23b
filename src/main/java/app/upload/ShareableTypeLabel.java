/*
 * Label styled only as shareable-type: default style classes are cleared, and null text leaves it
 * empty.
 */
package app.upload;

import javafx.scene.control.Label;

public class ShareableTypeLabel extends Label {

	public ShareableTypeLabel() {
		this(null);
	}

	public ShareableTypeLabel(String text) {
		super();
		if (text != null) {
			this.setText(text);
		}
		this.getStyleClass().clear();
		this.getStyleClass().add("shareable-type");
	}
}
