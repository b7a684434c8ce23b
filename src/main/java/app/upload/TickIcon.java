/*
 * Image view of the /icons/Tick.png resource at its natural size, used by TickNotice.
 */
package app.upload;

import javafx.scene.image.Image;
import javafx.scene.image.ImageView;

public class TickIcon extends ImageView {

    public TickIcon() {
        super(new Image(TickIcon.class.getResource("/icons/Tick.png").toExternalForm()));
    }
}
