package app.upload;

import javafx.scene.control.Label;

public class DescriptionLabel extends Label {

  /**
   * Creates an empty DescriptionLabel.
   */
  public DescriptionLabel() {
    this(null);
  }

  /**
   * Creates a DescriptionLabel.
   * @param descriptionText The Text for the DescriptionLabel
   */
  public DescriptionLabel(String descriptionText) {
    if(descriptionText != null) {
      setText(descriptionText);
    }
    setWrapText(true);
    // Clearing removes Label's default "label" style class, so only the "description" style
    // applies.
    getStyleClass().clear();
    getStyleClass().add("description");
  }
}
