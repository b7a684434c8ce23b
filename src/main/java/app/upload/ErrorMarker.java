/*
 * A pane holding a 14-pixel error icon with a tooltip, capped at 20 pixels tall.
 */
package app.upload;

public class ErrorMarker extends IconTooltipPane {

	public ErrorMarker(String tooltip) {
		super(new ErrorIcon(14), tooltip);
		setMaxHeight(20);
	}
}
