/*
 * Adapts a raw-typed click handler so each click event on its AddTokenBox calls that box's
 * openToken.
 */
package app.upload;

import javafx.event.Event;
import javafx.event.EventHandler;
import javafx.scene.input.MouseEvent;

class AddTokenClickHandler implements EventHandler {

	final AddTokenBox owner;

	AddTokenClickHandler(AddTokenBox b) {
		this.owner = b;
	}

	public void onClick(MouseEvent e) {
		owner.openToken();
	}

	@Override
	public void handle(Event event) {
		onClick((MouseEvent) event);
		
	}
}
