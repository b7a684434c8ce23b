/*
 * Shows the retry image scaled to a square, 14 pixels by default.
 */
package app.upload;

import javafx.scene.image.Image;
import javafx.scene.image.ImageView;

public class RetryIcon extends ImageView {

	public RetryIcon() {
		this(14);
	}
	
	public RetryIcon(int size) {
		super(new Image(RetryIcon.class.getResource("/icons/Retry.png").toExternalForm()));
		setFitWidth(size);
		setFitHeight(size);
	}
}
