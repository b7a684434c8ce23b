/*
 * Icon button with an export-CSV icon, whose maximum height is the icon size plus 8.
 */
package app.upload;

public class HeightLimitedPane extends IconButton {

    public HeightLimitedPane(int size) {
        super(new ExportCsvIcon(size));
        this.setMaxHeight(size + 8);
    }
}
