/*
 * Shows the chevron image from the classpath; the two-argument constructor scales width and height
 * independently, so it can be stretched.
 */
package app.upload;

import javafx.scene.image.Image;
import javafx.scene.image.ImageView;

public class ChevronIcon extends ImageView {

	public ChevronIcon() {
		super(new Image(PlusIcon.class.getResource("/icons/Chevron.png").toExternalForm()));
	}
	
	public ChevronIcon(int width, int height) {
		super(new Image(PlusIcon.class.getResource("/icons/Chevron.png").toExternalForm()));
		setFitWidth(width);
		setFitHeight(height);
	}
}
