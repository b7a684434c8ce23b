/*
 * Vertical stack of wrapped labels showing the contact strings from ChunkOptions: the primary one
 * always, and the secondary and tertiary ones only when they are non-null.
 */
package app.upload;

import javafx.scene.control.Label;
import javafx.scene.layout.VBox;

public class ContactLabels extends VBox {

    public ContactLabels(ChunkOptions options) {

        Label primary = new Label(options.getPrimaryContact());
        // Clearing the style classes drops Label's default "label" class, so only the "contact"
        // rule styles the text; the other two labels repeat this.
        primary.getStyleClass().clear();
        primary.getStyleClass().add("contact");
        primary.setWrapText(true);
        getChildren().add(primary);

        if (options.getSecondaryContact() != null) {
            Label secondary = new Label(options.getSecondaryContact());
            secondary.getStyleClass().clear();
            secondary.getStyleClass().add("contact");
            secondary.setWrapText(true);
            getChildren().add(secondary);
        }

        if (options.getTertiaryContact() != null) {
            Label tertiary = new Label(options.getTertiaryContact());
            tertiary.getStyleClass().clear();
            tertiary.getStyleClass().add("contact");
            tertiary.setWrapText(true);
            getChildren().add(tertiary);
        }
    }
}
