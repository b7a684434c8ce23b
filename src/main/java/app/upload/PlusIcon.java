/*
 * Shows the plus image scaled to a square, 14 pixels by default.
 */
package app.upload;

import javafx.scene.image.Image;
import javafx.scene.image.ImageView;

public class PlusIcon extends ImageView {

	public PlusIcon() {
		this(14);
	}
	
	public PlusIcon(int size) {
		super(new Image(PlusIcon.class.getResource("/icons/Plus.png").toExternalForm()));
		setFitWidth(size);
		setFitHeight(size);
	}
}
