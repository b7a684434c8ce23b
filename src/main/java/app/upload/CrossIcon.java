/*
 * Shows the cross image from the classpath; the sized constructor scales it to a square of the
 * given pixel size.
 */
package app.upload;

import javafx.scene.image.Image;
import javafx.scene.image.ImageView;

public class CrossIcon extends ImageView {

	public CrossIcon() {
		super(new Image(PlusIcon.class.getResource("/icons/Cross.png").toExternalForm()));
		// Only the default constructor adds the icon-button style class; the sized one does not.
		getStyleClass().add("icon-button");
	}
	
	public CrossIcon(int size) {
		super(new Image(PlusIcon.class.getResource("/icons/Cross.png").toExternalForm()));
		setFitWidth(size);
		setFitHeight(size);
	}
}
