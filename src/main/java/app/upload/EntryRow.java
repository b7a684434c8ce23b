/*
 * A row holding an expand button and a collapse button for one file item, with their visibility
 * driven by its EntryGroup's count. If the count is outside the group's range when the row is
 * built or refreshed, both buttons are hidden. Each handler setter wraps the given handler so
 * that, once it has run, refreshEntries makes every row in the group work out its buttons again.
 */
package app.upload;

import javafx.event.EventHandler;
import javafx.geometry.Insets;
import javafx.geometry.Pos;
import javafx.scene.Node;
import javafx.scene.layout.HBox;

public class EntryRow extends HBox {
   private FileItem entry;
   private EntryGroup group;
   private PaddedWrapper expandButton = new PaddedWrapper(14);
   private MinusButton collapseButton = new MinusButton(14);

   public EntryRow(FileItem value, EntryGroup modelGroup) {
      this.entry = value;
      this.group = modelGroup;
      this.setSpacing(3.0);
      this.setPadding(new Insets(0.0, 10.0, 0.0, 5.0));
      this.getChildren().addAll(new Node[]{this.expandButton, this.collapseButton});
      this.setAlignment(Pos.CENTER);
      this.refresh();
   }

   public void refresh() {
      if(this.group.isWithinRange()) {
         this.showButtons();
      } else {
         this.hideButtons();
      }

   }

   private void showExpand() {
      this.expandButton.setVisible(true);
      this.expandButton.setDisable(false);
   }

   /**
    * Hiding also disables the button, so it takes no input while it is not shown.
    */
   private void hideExpand() {
      this.expandButton.setVisible(false);
      this.expandButton.setDisable(true);
   }

   private void showCollapse() {
      this.collapseButton.setVisible(true);
      this.collapseButton.setDisable(false);
   }

   private void hideCollapse() {
      this.collapseButton.setVisible(false);
      this.collapseButton.setDisable(true);
   }

   private void hideButtons() {
      this.hideExpand();
      this.hideCollapse();
   }

   public void setExpandHandler(EventHandler handler) {
      this.expandButton.setOnMouseClicked((event) -> {
         handler.handle(event);
         this.group.refreshEntries();
      });
   }

   public void setCollapseHandler(EventHandler handler) {
      this.collapseButton.setOnMouseClicked((event) -> {
         handler.handle(event);
         this.group.refreshEntries();
      });
   }

   public void showButtons() {
      // Collapse is hidden while the count is at most getMax, or when one entry is left and getMax
      // is 0, so a lone entry then has no collapse button.
      if(this.group.getCount() <= this.group.getMax()) {
         this.hideCollapse();
      } else if(this.group.getCount() == 1 && this.group.getMax() == 0) {
         this.hideCollapse();
      } else {
         this.showCollapse();
      }

      // Expand is hidden exactly when the count equals getMin.
      if(this.group.getCount() == this.group.getMin()) {
         this.hideExpand();
      } else {
         this.showExpand();
      }

   }
}
