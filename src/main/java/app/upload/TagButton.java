/*
 * Tag chip laid out left to right as the given image, a 10-point title label and the caller's
 * rootNode, with the tag-button style.
 */
package app.upload;

import javafx.scene.control.Label;
import javafx.scene.image.ImageView;
import javafx.scene.layout.HBox;
import javafx.scene.text.Font;

public class TagButton  extends HBox {

    public TagButton(String title,ImageView imageView ,HBox rootNode ) {
        Label label = new Label(title);
        // Mnemonic parsing is off, so underscores in the title stay visible.
        label.setMnemonicParsing(false);
        label.setFont(new Font(10));

        this.getChildren().add(imageView);
        this.getChildren().add(label);
        this.getChildren().add(rootNode);
        this.getStyleClass().add("tag-button");
    }

}
