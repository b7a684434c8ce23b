/*
 * Shows the resume image scaled to a square, 14 pixels by default.
 */
package app.upload;

import javafx.scene.image.Image;
import javafx.scene.image.ImageView;

public class ResumeIcon extends ImageView {

	public ResumeIcon() {
		this(14);
	}
	
	public ResumeIcon(int size) {
		super(new Image(ResumeIcon.class.getResource("/icons/Resume.png").toExternalForm()));
		setFitWidth(size);
		setFitHeight(size);
	}
}
