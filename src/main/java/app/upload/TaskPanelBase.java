package app.upload;

import javafx.scene.layout.VBox;

/**
* Base class for task list panel.
*/
public abstract class TaskPanelBase extends VBox {

  /**
   * Style this
   */
  public TaskPanelBase() {
		
		// Every task panel shares the tasks style class.
		getStyleClass().add("tasks");
	}

  /**
   * Override event
   */
  protected void onUpdate() {}
}
