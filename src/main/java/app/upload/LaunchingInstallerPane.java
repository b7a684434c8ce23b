/*
 * Vertical pane that holds a wrapped, styled label saying the installer is launching for the given
 * version, placed inside a content pane.
 */
package app.upload;

import javafx.scene.control.Label;
import javafx.scene.layout.Priority;
import javafx.scene.layout.VBox;

public class LaunchingInstallerPane extends VBox {

	private ContentPane installerView;

	public LaunchingInstallerPane(String name) {

		Label installLabel = new Label();
		installLabel.setText("Launching installer for version " + name);
		installLabel.setWrapText(true);

		installLabel.getStyleClass().add("software-install-launch-label");

		installerView = new ContentPane(installLabel);

		// These grow constraints take effect only when the parent is a VBox, where they let the
		// pane and its content take spare height.
		VBox.setVgrow(this, Priority.ALWAYS);
		VBox.setVgrow(installerView, Priority.ALWAYS);

		this.getChildren().addAll(installerView);
	}

}
