/*
 * Shows the monitor-on image scaled to a square, 14 pixels by default.
 */
package app.upload;

import javafx.scene.image.Image;
import javafx.scene.image.ImageView;

public class MonitorOnIcon extends ImageView {

	public MonitorOnIcon() {
		this(14);
	}
	
	public MonitorOnIcon(int size) {
		super(new Image(MonitorOnIcon.class.getResource("/icons/monitor-on.png").toExternalForm()));
		setFitWidth(size);
		setFitHeight(size);
	}
}
