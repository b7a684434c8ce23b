/*
 * Shows the down-arrow image scaled to a square, 14 pixels by default.
 */
package app.upload;

import javafx.scene.image.Image;
import javafx.scene.image.ImageView;

public class DownArrowIcon extends ImageView {

	public DownArrowIcon() {
		this(14);
	}
	public DownArrowIcon(int size) {
		super(new Image(DownArrowIcon.class.getResource("/icons/DownArrow.png").toExternalForm()));
		setFitWidth(size);
		setFitHeight(size);
	}
}
