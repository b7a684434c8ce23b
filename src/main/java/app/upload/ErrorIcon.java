/*
 * Shows the error image; the sized constructors scale it to a square and can attach a hover
 * tooltip.
 */
package app.upload;

import javafx.scene.control.Tooltip;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;

public class ErrorIcon extends ImageView {

	public ErrorIcon() {
		super(new Image(PlusIcon.class.getResource("/icons/Error.png").toExternalForm()));
	}

	public ErrorIcon(int size) {
		this(size, null);
	}

	public ErrorIcon(int size, String tooltip) {
		super(new Image(PlusIcon.class.getResource("/icons/Error.png").toExternalForm()));
		setFitWidth(size);
		setFitHeight(size);
		// A null tooltip leaves the icon without one.
		if (tooltip != null) {
			setTooltip(tooltip);
		}
	}
	
	/**
	 * Each call installs a new Tooltip on this node.
	 */
	public void setTooltip(String tooltip) {
		Tooltip.install(this, new Tooltip(tooltip));
	}
}
