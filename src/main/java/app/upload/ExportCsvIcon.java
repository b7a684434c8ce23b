/*
 * Shows the CSV export image: natural size by default, a square for one size, or separate width
 * and height.
 */
package app.upload;

import javafx.scene.image.Image;
import javafx.scene.image.ImageView;

public class ExportCsvIcon extends ImageView {

	public ExportCsvIcon() {
		super(new Image(ExportCsvIcon.class.getResource("/icons/ExportCSV.png").toExternalForm()));
	}
	public ExportCsvIcon(double size) {
		this(size,size);
	}
	/**
	 * Scales the CSV export image to the given width and height.
	 */
	public ExportCsvIcon(double width, double height) {
		super(new Image(ExportCsvIcon.class.getResource("/icons/ExportCSV.png").toExternalForm()));
		setFitWidth(width);
		setFitHeight(height);
	}
}
