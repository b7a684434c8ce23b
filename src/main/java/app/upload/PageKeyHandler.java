/*
 * Handles Enter in the browser's page field. Focus moves back to the root box first. Blank or
 * unparsable text, such as a number beyond the long range, is replaced by the current page. A
 * valid number goes to goToPage, which clamps it to the last page.
 */
package app.upload;

import javafx.event.EventHandler;
import javafx.scene.input.KeyCode;
import javafx.scene.input.KeyEvent;

class PageKeyHandler implements EventHandler<KeyEvent> {
   final BrowserController owner;

   PageKeyHandler(BrowserController owner) {
      this.owner = owner;
   }

   public void handleKey(KeyEvent e) {
      if(e.getCode().equals(KeyCode.ENTER)) {
         this.owner.rootBox.requestFocus();
         if(this.owner.pageField.getText().isEmpty()) {
            this.owner.pageField.setText(Long.toString(this.owner.currentPage));
         } else {
            long page;
            try {
               page = Long.parseLong(this.owner.pageField.getText());
            } catch (NumberFormatException ex) {
               this.owner.pageField.setText(Long.toString(this.owner.currentPage));
               return;
            }

            this.owner.goToPage(page);
         }
      }
   }

   @Override
   public void handle(KeyEvent event) {
      this.handleKey(event);
   }
}
