/*
 * Shows the open-directory image scaled to a square, 14 pixels by default.
 */
package app.upload;

import javafx.scene.image.Image;
import javafx.scene.image.ImageView;

public class OpenDirectoryIcon extends ImageView {

	public OpenDirectoryIcon() {
		this(14);
	}

	public OpenDirectoryIcon(int size) {
		super(new Image(OpenDirectoryIcon.class.getResource("/icons/OpenDirectoryIcon.png").toExternalForm()));
		setFitWidth(size);
		setFitHeight(size);
	}
}
