/*
 * Builds a clickable box with a plus icon and an "Add new" label; a click reaches openToken
 * through AddTokenClickHandler, which opens the sharing dialog with any saved token.
 */
package app.upload;

import javafx.geometry.Pos;
import javafx.scene.control.Label;
import javafx.scene.control.Tooltip;
import javafx.scene.layout.HBox;

/**
 * Dialog selector
 *
 */
public class AddTokenBox extends HBox {
	
	public AddTokenBox() {
		// tool tip
		Tooltip tip = new Tooltip(
			"Use a shareable token to initiate a download or upload");
		Tooltip.install(this, tip);
		
		setAlignment(Pos.CENTER);
		this.getChildren().add(
				new PlusIcon());		
		Label lbl = new Label("Add new");
		this.getChildren().add(lbl);
		this.setSpacing(5.0);
		
		// style
		this.getStyleClass().add("simple-button");
		this.setMaxWidth(100);
		
		// handler
		setOnMouseClicked(new AddTokenClickHandler(this));
	}
	
	/**
	 * invoke token dialog
	 */
	public void openToken() {
		SharingToken tok = null;
		
		String s = DataMoverSettings.getToken();
		if(s != null) {
			try {
				// A saved token that fails to parse is ignored, so the dialog opens with null, the
				// same as when no token is saved.
				tok = SharingToken.parse(s);
				} 
			catch (Throwable e) {
				// ignore
			}
		}
		
		ShareableDialog.showDialog(tok);
	}
}
