/*
 * Upload icon from /icons/Upload.png, shown at natural size or fitted to given dimensions; a
 * single size gives a square.
 */
package app.upload;

import javafx.scene.image.Image;
import javafx.scene.image.ImageView;

public class UploadIcon extends ImageView {

    public UploadIcon() {
        super(new Image(UploadIcon.class.getResource("/icons/Upload.png").toExternalForm()));
    }

    public UploadIcon(double size) {
        this(size, size);
    }

    public UploadIcon(double width, double height) {
        // This constructor resolves the image through DownloadIcon's class, while the no-argument
        // one uses UploadIcon's.
        super(new Image(DownloadIcon.class.getResource("/icons/Upload.png").toExternalForm()));

        setFitWidth(width);
        setFitHeight(height);
    }
}
