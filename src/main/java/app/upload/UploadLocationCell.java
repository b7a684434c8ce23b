/*
 * Table cell that shows a ScanResult's upload location as text. When the desktop can be used, it
 * adds a small folder button that opens that location.
 */
package app.upload;

import arc.mf.data.mover.DataMoverApp;

import java.io.File;

import javafx.scene.control.TableCell;

public class UploadLocationCell extends TableCell<ScanResult, String> {

    @Override
    protected void updateItem(String item, boolean empty) {
        refreshCell(item, empty);
    }

    protected void refreshCell(String item, boolean empty) {
        
        super.updateItem(item, empty);
        ScanResult record = getTableRow().getItem();

        // Cells are reused, so an empty cell, or one without a row item, must drop both its text
        // and any earlier button.
        if (empty || record == null) {
            setText(null);
            setGraphic(null);
        } else {
            setText(item);
            if (DataMoverApp.canUseDesktop()) {
                OpenDirectoryButton b = new OpenDirectoryButton(16);
                b.setTooltip("View upload location");
                b.setOnMouseClicked(new OpenLocationHandler(this, record));
                setGraphic(b);
            } else {
                // Without desktop support no button is shown, and any graphic left from an earlier
                // item is cleared.
                setGraphic(null);
            }
        }
    }

    /**
     * Opens the record's path as a File through DataMoverApp.openFileInBackground.
     */
    void openLocation(ScanResult r) {
        DataMoverApp.openFileInBackground(new File(r.getPath()));
    }

}
