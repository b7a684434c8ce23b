/*
 * Button with the update-button style. updateDisabledState recomputes its disabled state from the
 * stored list of task views.
 */
package app.upload;

import java.util.List;

import javafx.scene.control.Button;

/**
 * Update button that automatically sets its disabled state based on the status of the associated items.
 *
 */
public class UpdateButton extends Button {

   List sources;

   public UpdateButton() {
      this("Update");
   }

   public UpdateButton(String text) {
      super(text);
      getStyleClass().add("update-button");
   }

   /**
    * Disables the button if any source is an UploadTaskView with a busy job or a DownloadTaskView
    * with a busy transfer. The scan stops at the first busy view, other objects are ignored, and a
    * null list leaves the button enabled.
    */
   public void updateDisabledState() {
      boolean b = false;
      if ( sources != null  ) {
         for (Object o : sources) {
            if ( o instanceof  UploadTaskView && ((UploadTaskView) o).getJob().isBusy() ) {
               b = true;
               break;
            }
            if ( o instanceof DownloadTaskView && ((DownloadTaskView) o).getTransfer().isBusy() ) {
               b = true;
               break;
            }
         }
         this.setDisable(b);
      }
      this.setDisable( b );
   }

   /**
    * Stores the caller's list itself, so later changes to that list are seen by the next
    * updateDisabledState call.
    */
   public void setSources( List o ) {
      this.sources = o;
  }

}
