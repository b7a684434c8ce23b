package app.upload;

import javafx.scene.layout.HBox;

/**
* Base class for representing a task execution element.
*/
public class TaskBox extends HBox {

  /**
   * Style aspects
   */
  public TaskBox() {
    // Border and task look come from stylesheet rules for these two classes.
    getStyleClass().add("block-border");
    getStyleClass().add("task");
  }
}
