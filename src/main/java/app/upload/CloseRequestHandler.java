/*
 * Handles the window's close request by asking the user to confirm. The stage closes and the
 * application shuts down only when the user confirms.
 */
package app.upload;

import javafx.event.Event;
import javafx.event.EventHandler;
import javafx.stage.WindowEvent;

class CloseRequestHandler implements EventHandler {
    final MainWindow app;

    CloseRequestHandler(MainWindow app) {
        this.app = app;
    }

    /**
     * The raw handler casts each event to WindowEvent, so it is meant only for stage close
     * requests.
     */
    @Override
    public void handle(Event event) {
       confirmClose((WindowEvent) (event));
    }
	
    public void confirmClose(WindowEvent evt) {
	      if (!ConfirmDialog
	      .confirm("Terminate and close " + MainWindow.APP_TITLE + "?")) {
	         // Consuming the event cancels the close, so the window stays open when the user
	         // declines.
	         evt.consume();
	      } else {
	         app.shutdownApp();
	      }
   }

}
