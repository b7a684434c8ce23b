/*
 * Builds the stacked labels that describe one release in the update window. They are a header with
 * the version, optional architecture and creation time, then an optional wrapped description, then
 * one wrapped bullet line per release note.
 */
package app.upload;

import java.util.Collection;
import java.util.Iterator;

import javafx.scene.control.Label;
import javafx.scene.layout.VBox;

public class UpdateVersionBox extends VBox {

    public UpdateVersionBox(PackageRecord r) {
        String vinfo = "Version " + r.getVersion();
        if (r.getArchitecture() != null) {
            vinfo += " (" + r.getArchitecture()+")";
        }
        // Example: version 3.2 with architecture x64 gives "Version 3.2 (x64) - " followed by the
        // text of getCtime.
        String suffix = " - " + r.getCtime();
        vinfo += suffix;
        Label p = new Label(vinfo);
        p.getStyleClass().add("software-update-version");
        getChildren().add(p);
        if (r.getDescription() != null) {
            Label desc = new Label(r.getDescription());
            desc.setWrapText(true);
            desc.getStyleClass().add("software-update-description");
            getChildren().add(desc);
        }
        Collection<String> notes = r.getNotes();
        // A null notes collection adds no lines, the same as an empty one.
        if (notes != null) {
            Iterator<String> it = notes.iterator();
            while(it.hasNext()) {
                String n = it.next();
                Label note = new Label("\u2022 " + n);
                note.setWrapText(true);
                note.getStyleClass().add("software-update-release-note");
                getChildren().add(note);
            }
        }
    }
}
