package app.upload;

import javafx.scene.image.Image;
import javafx.scene.image.ImageView;

public class RetryIcon extends ImageView {

	public RetryIcon() {
		// With no size given, the icon is 14 pixels square.
		this(14);
	}
	
	public RetryIcon(int size) {
		super(new Image(RetryIcon.class.getResourceAsStream("/icons/Retry.png")));
		setFitWidth(size);
		setFitHeight(size);
	}
}
