/*
 * A clickable pane that shows one icon node. Clicks go through IconButtonClickHandler to onClick,
 * which subclasses override. activate and deactivate change only a flag and the opacity.
 */
package app.upload;

import javafx.scene.Cursor;
import javafx.scene.Node;
import javafx.scene.control.Tooltip;
import javafx.scene.layout.StackPane;

/**
 * Button with no text but just an icon.
 */
public class IconButton extends StackPane {

	/**
	 * Changed only by activate and deactivate; clicks are not blocked by it.
	 */
	private boolean enabled = true;

	public IconButton(Node icon) {
		getChildren().add(icon);
		getStyleClass().add("icon-button");

		setCursor(Cursor.HAND);
		// The handler calls onClick on every click, even while the button is deactivated, so an
		// override has to check isEnabled itself.
		setOnMouseClicked(new IconButtonClickHandler(this));
	}

	public IconButton(Node icon, int size) {
		this(icon);
		// Equal min and max sizes hold the pane at a fixed square, for example 18 by 18.
		setMaxSize(size, size);
		setMinSize(size, size);
	}

	// ------------------------------------------------------------------------
	/**
	 * Sets the button contents
	 */
	public void setContent(Node node) {
		// Clearing first keeps exactly one child in the pane.
		getChildren().clear();
		getChildren().add(node);
	}

	// ------------------------------------------------------------------------
	public void setTooltip(String tooltip) {
		Tooltip.install(this, new Tooltip(tooltip));
	}

	// ------------------------------------------------------------------------
	protected void onClick() {
	}

	// ------------------------------------------------------------------------
	public void activate() {
		enabled = true;
		setOpacity(1.0);
	}

	// ------------------------------------------------------------------------
	// Returns true while the button is activated
	public boolean isEnabled() {
		return enabled;
	}

	// ------------------------------------------------------------------------
	public void deactivate() {
		enabled = false;
		// Half opacity is the only visible sign that the button is deactivated.
		setOpacity(0.5);
	}
}
