/*
 * Label with the version style class, whose text is the given version string, null included.
 */
package app.upload;

import javafx.scene.control.Label;

public class VersionLabel extends Label {
    public VersionLabel() {
        this(null);
    }

    public VersionLabel(String version) {
        this.setText(version);
        this.getStyleClass().add("version");
    }
}
