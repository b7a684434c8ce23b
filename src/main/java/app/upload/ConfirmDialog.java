/*
 * Shows a modal confirmation alert carrying the application icon and reports whether the user
 * pressed OK.
 */
package app.upload;

import java.util.Optional;

import javafx.scene.control.Alert;
import javafx.scene.control.ButtonType;
import javafx.scene.image.Image;
import javafx.stage.Stage;

public class ConfirmDialog {

   public static boolean confirm(String msg) {
      Alert alert = new Alert(Alert.AlertType.CONFIRMATION);
      alert.setContentText(msg);
      Stage stg = (Stage)alert.getDialogPane().getScene().getWindow();
      stg.getIcons().add(new javafx.scene.image.Image(ConfirmDialog.class.getResource("/icons/ApplicationIcon.png").toExternalForm()));
      // showAndWait blocks until the alert closes and must run on the JavaFX application thread.
      // Cancel, or closing the window, gives false.
      Optional<ButtonType> result = alert.showAndWait();
      if (result.isPresent() && result.get().equals(ButtonType.OK)) {
         return true;
      }

      return false;
   }

}
