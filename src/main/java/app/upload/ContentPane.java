package app.upload;

import javafx.geometry.Pos;
import javafx.scene.Node;
import javafx.scene.layout.StackPane;

public class ContentPane extends StackPane {

  /**
   * Creates an empty ContentPane.
   */
  public ContentPane() {
    this(null);
  }
  
  /**
   * Creates an ContentPane occupied with a node.
   * @param node The content node.
   */
  public ContentPane(Node node) {
    // A null node leaves the pane empty. The background is fully transparent.
    setContent(node);
    setStyle("-fx-background-color: rgba(255, 255, 255, 0);");
  }

  /**
   * Sets the content of this ContentPane.
   * @param node The ContentPane's new content node.
   */
  public void setContent(Node node) {
    // Holds at most one child: any previous content is removed before the new node is centred.
    getChildren().clear();
    if(node != null) {
      StackPane.setAlignment(node, Pos.CENTER);
      getChildren().add(node);
    }
  }
}
