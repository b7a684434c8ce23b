/*
 * Holds one entry's editable name and optional description, details row and panel, with title,
 * subtitle and display name read from its FieldDefinition.
 */
package app.upload;

import javafx.scene.layout.Region;

public class FileItem {

    private FieldDefinition source;
    private String name;
    private String description;
    private Region panel;
    private EntryRow details;

    /**
     * source is dereferenced by getTitle, getSubtitle and getDisplayName, so it must be non-null
     * for them.
     */
    public FileItem(FieldDefinition source, String name) {
        this.source = source;
        this.name = name;
    }

    public String getTitle() {
        return source.getName();
    }

    public String getSubtitle() {
        return source.getLabel();
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * Computed on each call by passing the stored name to source.validate, not stored in this
     * object.
     */
    public String getDisplayName() {
        return source.validate(name);
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getDescription() {
        return description;
    }

    public void setDetails(EntryRow details) {
        this.details = details;
    }

    public EntryRow getDetails() {
        return details;
    }

    /**
     * Panel and details are only held here; nothing in this class builds or reads them.
     */
    public void setPanel(Region panel) {
        this.panel = panel;
    }

    public Region getPanel() {
        return panel;
    }
}
