/*
 * Mouse handler for the folder button in an UploadLocationCell. A click asks the cell to open the
 * path of the ScanResult that was captured when the button was built.
 */
package app.upload;

import javafx.event.EventHandler;
import javafx.scene.input.MouseEvent;

class OpenLocationHandler implements EventHandler<MouseEvent> {

    final ScanResult item;
    final UploadLocationCell cell;

    OpenLocationHandler(UploadLocationCell cell, ScanResult item) {
        this.cell=cell;
        this.item=item;
    }

    public void onClick(MouseEvent me) {
        cell.openLocation(item);
    }

    @Override
    public void handle(MouseEvent event) {
        onClick(event);
    }
}
