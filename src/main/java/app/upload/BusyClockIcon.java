/*
 * Shows the busy-clock image from the classpath; the sized constructor scales it to a square of
 * the given pixel size.
 */
package app.upload;

import javafx.scene.image.Image;
import javafx.scene.image.ImageView;

public class BusyClockIcon extends ImageView {

	public BusyClockIcon() {
		super(new Image(PlusIcon.class.getResource("/icons/BusyClock.png").toExternalForm()));
	}
	
	public BusyClockIcon(int size) {
		super(new Image(PlusIcon.class.getResource("/icons/BusyClock.png").toExternalForm()));
		setFitWidth(size);
		setFitHeight(size);
	}
}
