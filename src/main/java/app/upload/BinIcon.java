/*
 * Shows the bin image from the classpath; the sized constructor scales it to a square of that many
 * pixels.
 */
package app.upload;

import javafx.scene.image.Image;
import javafx.scene.image.ImageView;

public class BinIcon extends ImageView {

	public BinIcon() {
		// The resource path is absolute, so it is resolved from the classpath root.
		super(new Image(PlusIcon.class.getResource("/icons/Bin.png").toExternalForm()));
	}
	
	public BinIcon(int size) {
		super(new Image(PlusIcon.class.getResource("/icons/Bin.png").toExternalForm()));
		setFitWidth(size);
		setFitHeight(size);
	}
}
