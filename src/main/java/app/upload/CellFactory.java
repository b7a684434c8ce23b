/*
 * Cell factory callback for a TableColumn: every call returns a new UploadLocationCell, whatever
 * column is passed.
 */
package app.upload;

import javafx.scene.control.TableCell;
import javafx.scene.control.TableColumn;
import javafx.util.Callback;

class CellFactory implements Callback {
   final UploadSelectionDialog owner;

   CellFactory(UploadSelectionDialog owner) {
      this.owner = owner;
   }

   public TableCell createCell(TableColumn column) {
      return new UploadLocationCell();
   }

   @Override
   public Object call(Object column) {
      return this.createCell((TableColumn)column);
   }
}
