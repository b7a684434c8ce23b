/*
 * Shows the help image scaled to a square, 14 pixels by default.
 */
package app.upload;

import javafx.scene.image.Image;
import javafx.scene.image.ImageView;

public class HelpIcon extends ImageView {

	public HelpIcon() {
		this(14);
	}
	
	public HelpIcon(int size) {
		super(new Image(HelpIcon.class.getResource("/icons/Help.png").toExternalForm()));
		setFitWidth(size);
		setFitHeight(size);
	}
}
