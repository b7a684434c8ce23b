/*
 * Shows the download image: the no-argument constructor keeps its natural size, one size makes a
 * square, and two sizes set width and height separately.
 */
package app.upload;

import javafx.scene.image.Image;
import javafx.scene.image.ImageView;

public class DownloadIcon extends ImageView {

	public DownloadIcon() {
		super(new Image(DownloadIcon.class.getResource("/icons/Download.png").toExternalForm()));
	}
	public DownloadIcon(double size) {
		this(size,size);
	}
	public DownloadIcon(double width, double height) {
		super(new Image(DownloadIcon.class.getResource("/icons/Download.png").toExternalForm()));
		setFitWidth(width);
		setFitHeight(height);
	}
}
