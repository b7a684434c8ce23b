package app.upload;

import javafx.scene.control.Label;
import javafx.scene.control.Tooltip;

public class ErrorLabel extends Label {

  /**
   * Creates a ErrorLabel.
   */
  public ErrorLabel() {
    this(null);
  }

  /**
   * Creates a ErrorLabel.
   * @param errorText The Text for the ErrorLabel
   */
  public ErrorLabel(String errorText) {
    setText(errorText);
    setTooltip(new Tooltip());
    // The tooltip is bound to the label text, so it always mirrors it, including when the text is
    // null or empty.
    getTooltip().textProperty().bind(textProperty());
    getStyleClass().add("error");
  }
}
