/*
 * Builds 16-pixel file icons from a shared resource factory, brightened with a ColorAdjust effect.
 */
package app.upload;

import javafx.scene.effect.ColorAdjust;
import javafx.scene.image.ImageView;

public class FileIcon extends ImageView {

	public static final IconFactory FILE_ICON = new ResourceIcon("/icons/File.png", 16, 16);

	public static ImageView createIcon() {
		ImageView imageView = FILE_ICON.createView();
		ColorAdjust effect = new ColorAdjust();
		// 1.0 is the top of ColorAdjust's -1 to 1 brightness range.
		effect.setBrightness(1.0);
		imageView.setEffect(effect);
		return imageView;
	}
}
