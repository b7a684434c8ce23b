/*
 * Shows the pause image scaled to a square, 14 pixels by default.
 */
package app.upload;

import javafx.scene.image.Image;
import javafx.scene.image.ImageView;

public class PauseIcon extends ImageView {

	public PauseIcon() {
		this(14);
	}
	
	public PauseIcon(int size) {
		super(new Image(PauseIcon.class.getResource("/icons/Pause.png").toExternalForm()));
		setFitWidth(size);
		setFitHeight(size);
	}
}
