/*
 * Shows the monitor-off image scaled to a square, 14 pixels by default.
 */
package app.upload;

import javafx.scene.image.Image;
import javafx.scene.image.ImageView;

public class MonitorOffIcon extends ImageView {

	public MonitorOffIcon() {
		this(14);
	}
	
	public MonitorOffIcon(int size) {
		super(new Image(MonitorOffIcon.class.getResource("/icons/monitor-off.png").toExternalForm()));
		setFitWidth(size);
		setFitHeight(size);
	}
}
