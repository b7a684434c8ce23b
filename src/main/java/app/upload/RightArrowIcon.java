/*
 * Right-arrow icon from /icons/RightArrow.png, fitted to a square of the given size, 14 pixels by
 * default.
 */
package app.upload;

import javafx.scene.image.Image;
import javafx.scene.image.ImageView;

public class RightArrowIcon extends ImageView {

    public RightArrowIcon() {
        this(14);
    }

    public RightArrowIcon(int size) {
        super(new Image(RightArrowIcon.class.getResource("/icons/RightArrow.png").toExternalForm()));

        setFitWidth(size);
        setFitHeight(size);
    }
}
