/*
 * Shows the clock image from the classpath; the sized constructor scales it to a square of the
 * given pixel size.
 */
package app.upload;

import javafx.scene.image.Image;
import javafx.scene.image.ImageView;

public class ClockIcon extends ImageView {

	public ClockIcon() {
		super(new Image(PlusIcon.class.getResource("/icons/Clock.png").toExternalForm()));
	}
	
	public ClockIcon(int size) {
		super(new Image(PlusIcon.class.getResource("/icons/Clock.png").toExternalForm()));
		setFitWidth(size);
		setFitHeight(size);
	}
}
