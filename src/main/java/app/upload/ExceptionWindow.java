/*
 * A stage with a read-only text area that shows an error message and a formatted throwable. At
 * most one window is registered at a time, in a static field. register accepts the first window;
 * for each later one it copies that window's content into the registered one and brings it to the
 * front. The close handler clears the registration. Errors are reported by queueing an
 * ErrorDialogTask rather than by opening a window directly.
 */
package app.upload;

import javafx.scene.Scene;
import javafx.scene.control.TextArea;
import javafx.scene.layout.Priority;
import javafx.scene.layout.VBox;
import javafx.stage.Stage;

public class ExceptionWindow extends Stage {

    /**
     * Holds the registered window, or null; register sets it and closeCurrent reads it.
     */
    private static ExceptionWindow instance;
    private static Stage owner;
    private TextArea textArea;
    private String message;
    private Throwable error;

    public ExceptionWindow() {
        super();
        setTitle(MainWindow.APP_TITLE + " Exception");
        VBox root = new VBox();
        textArea = new TextArea();
        textArea.setEditable(false);
        VBox.setVgrow(textArea, Priority.ALWAYS );
        root.getChildren().add(textArea);

        setScene(new Scene(root));
        // Closing the window clears the static registration, so a later error gets a fresh window.
        setOnCloseRequest(new ExceptionCloseHandler(this));
    }

    public String getMessage() {
        return message;
    }

    public Throwable getError() {
        return error;
    }

    /**
     * With both parts set, the text is the message, a blank line, then ErrorLog's text for the
     * error. With only one part set, it is that part alone. With neither set, it is empty.
     */
    public void setContent( String _message , Throwable _error ) {
        message = _message;
        error =  _error;
        if( message != null ) {
            if( error != null ) {
                textArea.setText( message + "\n\n" + ErrorLog.format(error));
            } else {
                textArea.setText( message );
            }
        } else {
            if( error != null ) {
                textArea.setText(ErrorLog.format(error));
            } else {
                textArea.setText( "" );
            }
        }
    }

    public static void setOwner(Stage _owner) {
        owner =_owner;
    }

    public static void showError(Throwable ex) {
        showErrorWithMessage(null,ex);
    }

    public static void showErrorWithMessage(String message, Throwable ex) {
        // Display is left to an ErrorDialogTask added to TaskQueue.
        TaskQueue.add(new ErrorDialogTask( message,ex ));
    }

    /**
     * Brings the registered window to the front, and does nothing when no window is registered.
     */
    private static void closeCurrent() {
        if (instance == null) {
            return;
        }
        WindowUtils.bringToFront(instance);
    }


    /**
     * Synchronized so that concurrent callers agree on which window is the instance. A null
     * argument clears the instance. The first non-null window becomes the instance and returns
     * true. Later windows return false after their message and error are copied into the instance
     * and it is raised.
     */
    static synchronized boolean register( ExceptionWindow window) {
        boolean result = false;
        if(window == null) {
            instance = null;
        }  else if (instance == null ) {
            instance = window;
            result = true;
        } else {
            // update the already registered window
            instance.setContent(window.getMessage(), window.getError());
            closeCurrent();
        }
        return result;
    }


}
