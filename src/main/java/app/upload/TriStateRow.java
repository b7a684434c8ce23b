/*
 * Row with a check box and a folder or file icon for a listing entry. The box starts checked,
 * unchecked or indeterminate from the entry's kind, and CheckBoxListener then forwards each toggle
 * to the entry's onBusy.
 */
package app.upload;

import javafx.beans.value.ChangeListener;
import javafx.geometry.Insets;
import javafx.scene.control.CheckBox;
import javafx.scene.image.ImageView;
import javafx.scene.layout.HBox;

public class TriStateRow extends HBox {

    CheckBox checkBox;

    private ImageView badge;
    ListingEntry item;

    /**
     * Created in a field initialiser, before the constructor body runs, so it holds this row from
     * the start.
     */
    private ChangeListener selectionListener = new CheckBoxListener(this);


    public TriStateRow(EntryValue file) {

        // A null file or a null folder returns early, leaving an empty row whose checkBox and
        // badge stay null.
        if (file == null)
            return;

        item = file.getFolder();

        if (item == null)
            return;


        final int kind = item.getKind();

        checkBox = new CheckBox();
        // 1: fully included, 3: fully excluded, otherwise partial
        if (kind == 1) {
            checkBox.setIndeterminate(false);
            checkBox.setSelected(true);
        }
        else if (kind == 3) {
            checkBox.setIndeterminate(false);
            checkBox.setSelected(false);
        }
        else {
            checkBox.setIndeterminate(true);
            checkBox.setSelected(false);
        }

        // The listener is attached after the initial state is set, so that setup does not reach
        // onBusy.
        checkBox.selectedProperty().addListener(selectionListener);

        // ProgressGroup is tested first, so an item matching both types gets the folder icon.
        if (item instanceof ProgressGroup)
            badge = FolderIcon.createIcon();
        else if (item instanceof ProgressItem)
            badge = FileIcon.createIcon();

        badge.setTranslateX(6);
        badge.setTranslateY(2);

        setPadding(new Insets(0, 10, 0, 0));
        getChildren().addAll(checkBox, badge);
    }
}
