/*
 * A pane holding one image view, with the same tooltip text installed on both the pane and the
 * icon.
 */
package app.upload;

import javafx.scene.control.Tooltip;
import javafx.scene.image.ImageView;
import javafx.scene.layout.StackPane;

public class IconTooltipPane extends StackPane {
	
	private ImageView icon;

	public IconTooltipPane(ImageView icon, String tooltip) {
		super();
		this.icon = icon;
		getChildren().add(icon);
		setTooltip(tooltip);
	}
	
	public void setTooltip(String tooltip) {
		Tooltip.install(this, new Tooltip(tooltip));
		// Installing on the icon as well shows the tooltip when hovering over either node.
		Tooltip.install(icon, new Tooltip(tooltip));
	}
}
