package app.upload;

import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;

/**
* Handler for the expand / collapse event of an element. On collapse
* the model is reset, controls are all cleared.
*/
class ExpandListener implements ChangeListener {

  /**
   * Tree element
   */
  final AssetTreeItem owner;


  /**
   * Expanded property listener.
   *
   * @param owner tree element
   */
  ExpandListener(AssetTreeItem owner) {
    this.owner = owner;
  }

  public void onExpandedChanged(
      ObservableValue value, Boolean oldVal, Boolean newVal) {
    // Only collapse acts here; loading on expand happens in getChildren.
    if(!newVal)
      owner.reset();
  }

@Override
public void changed(ObservableValue observable, Object oldValue, Object newValue) {
	// The expanded property carries Booleans, so the cast holds.
	onExpandedChanged(observable, (Boolean) oldValue, (Boolean) newValue);
	
}

}
