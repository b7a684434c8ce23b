/*
 * Forwards mouse-click events from an IconButton to its onClick method.
 */
package app.upload;

import javafx.event.Event;
import javafx.event.EventHandler;
import javafx.scene.input.MouseEvent;

	class IconButtonClickHandler implements EventHandler {
		
		final IconButton owner;

		IconButtonClickHandler(IconButton owner) {
			this.owner = owner;
		}

		public void onMouseClicked(MouseEvent e) {
			owner.onClick();
		}

		@Override
		public void handle(Event event) {
			// The cast assumes a MouseEvent; IconButton registers this handler only through
			// setOnMouseClicked.
			this.onMouseClicked((MouseEvent) event);
		}
	}
