/*
 * Icon factory that loads an image from a classpath resource or, when no resource matches, passes
 * the path to Image as a URL, at the given width and height.
 */
package app.upload;

import java.io.IOException;
import java.io.InputStream;

import javafx.scene.image.Image;
import javafx.scene.image.ImageView;

public class ResourceIcon implements IconFactory {

    private String path;
    private int width;
    private int height;

    public ResourceIcon(String path, int width, int height) {
        this.path = path;
        this.width = width;
        this.height = height;
    }

    /**
     * A width or height of zero or less leaves that fit dimension unset, and Image then keeps the
     * picture's own size for it.
     */
    public ImageView createView() {
        ImageView view = new ImageView(loadImage());

        if (height > 0)
            view.setFitHeight(height);

        if (width > 0)
            view.setFitWidth(width);

        return view;
    }

    public Image loadImage() {
        return loadImage(width, height);
    }

    /**
     * preserveRatio and smooth are false, so with both sizes positive the image is stretched to
     * exactly width by height. The stream is closed in finally even when Image throws, and a close
     * failure is ignored.
     */
    public Image loadImage(int width, int height) {
        InputStream stream = getClass().getResourceAsStream(path);

        if (stream == null) {
            // not on the classpath, so load the path as a URL
            return new Image(path, width, height, false, false);
        } else {
            // normal icon loading
            try {
                return new Image(stream, width, height, false, false);
            } finally {
                try {
                    stream.close();
                } catch (IOException ignored) {
                }
            }
        }
    }
}
