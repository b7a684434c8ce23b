/*
 * Action handler that closes the Stage given at construction. handle casts the event to
 * ActionEvent, so an event of any other type fails with a ClassCastException.
 */
package app.upload;

import javafx.event.ActionEvent;
import javafx.event.Event;
import javafx.event.EventHandler;
import javafx.stage.Stage;

class CloseHandler2 implements EventHandler {
   final Stage stage;
   final UploadSelectionDialog owner;

   CloseHandler2(UploadSelectionDialog owner, Stage stage) {
      this.owner = owner;
      this.stage = stage;
   }

   public void closeStage(ActionEvent event) {
      this.stage.close();
   }

   @Override
   public void handle(Event event) {
      this.closeStage((ActionEvent)event);
   }
}
