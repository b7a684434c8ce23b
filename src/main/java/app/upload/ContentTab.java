package app.upload;

import javafx.geometry.Insets;
import javafx.scene.control.Tab;
import javafx.scene.layout.Region;

/**
* Extension of Tab with Pane as the center node which
* adds 10 px padding around it's node.
*/
public class ContentTab extends Tab {

	public ContentTab() {
		super();
		// Tabs of this type can never be closed by the user.
		setClosable(false);
	}

  public ContentTab(String label, Region content) {
    super(label, content);

    // The padding goes on the content region, not on the tab.
    content.setPadding(
        new Insets(10.0));
    setClosable(false);
  }
}
