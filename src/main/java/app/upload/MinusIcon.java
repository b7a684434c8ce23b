/*
 * Shows the minus image scaled to a square, 14 pixels by default.
 */
package app.upload;

import javafx.scene.image.Image;
import javafx.scene.image.ImageView;

public class MinusIcon extends ImageView {

	public MinusIcon() {
		this(14);
	}
	
	public MinusIcon(int size) {
		super(new Image(MinusIcon.class.getResource("/icons/Minus.png").toExternalForm()));
		setFitWidth(size);
		setFitHeight(size);
	}
}
