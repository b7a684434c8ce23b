/*
 * Row of three labels, spaced 4 pixels apart, showing a sharing token's transport, host and port.
 */
package app.upload;

import javafx.scene.control.Label;
import javafx.scene.layout.HBox;

public class RecordEntryRow extends HBox {

    public RecordEntryRow(SharingToken token) {
        Label p = new Label(token.getTransport().toString());
        Label q = new Label(token.getHost());
        Label r = new Label(""+token.getPort());
        setSpacing(4);
        getChildren().addAll(p,q,r);
    }
}
