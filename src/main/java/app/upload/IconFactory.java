/*
 * Abstraction for creating an icon ImageView; ResourceIcon implements it.
 */
package app.upload;

import javafx.scene.image.ImageView;

public interface IconFactory {
    ImageView createView();
}
