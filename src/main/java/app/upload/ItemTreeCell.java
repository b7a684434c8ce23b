/*
 * Tree-table cell for the title column. It shows the title as text and a TriStateRow built from
 * the row's EntryValue as its graphic, and clears both for empty cells.
 */
package app.upload;

import javafx.scene.control.TreeTableCell;

class ItemTreeCell extends TreeTableCell<EntryValue, String> {

    final BrowserController owner;

    ItemTreeCell(BrowserController owner) {
        super();
        this.owner = owner;
    }

    protected void updateCell(String title, boolean empty) {

        EntryValue v = getTableRow().getItem();
        // A new TriStateRow is built on every update, including for empty cells, where it is then
        // not shown.
        TriStateRow box = new TriStateRow(v);
        super.updateItem(title, empty);
        setText(empty ? null : title);
        setGraphic(empty ? null : box);
    }

    @Override
    protected void updateItem(String title, boolean empty) {
        updateCell(title, empty);
    }
}
