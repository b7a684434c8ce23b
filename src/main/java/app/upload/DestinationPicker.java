/*
 * Lets the user pick a download directory through a text field or a directory chooser, and shows
 * below it the final target path, conflict-resolution radio buttons, free-space figures and any
 * error. Each change of the field text runs validatePath, which first resets status, destination
 * and conflict options, then checks existence, directory type and free space, and reports the
 * result through the onValidationChanged hook. The radio button handlers write conflictResolution
 * and call refreshLabel so the shown target path follows the choice. The picker registers itself
 * with the AssetIdCollector, whose notifications reach onChanged and recheck space for the current
 * destination.
 */
package app.upload;

import arc.mf.data.mover.transfer.DownloadConflictResolution;

import java.io.File;

import javafx.geometry.Insets;
import javafx.geometry.Pos;
import javafx.scene.Node;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.control.RadioButton;
import javafx.scene.control.TextField;
import javafx.scene.control.ToggleGroup;
import javafx.scene.control.Tooltip;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Priority;
import javafx.scene.layout.Region;
import javafx.scene.layout.VBox;
import javafx.stage.DirectoryChooser;
import javafx.stage.Stage;

public class DestinationPicker extends VBox implements ChangeListener2 {

    private ShareManifest manifest;
    /**
     * Current directory; validatePath nulls it on every edit and sets it again only for an
     * existing directory, so after an edit null means blank, missing or non-directory input.
     */
    private File destination;

    private TextField pathField;
    private VBox contentBox;

    private Label destinationLabel;
    private Label errorLabel;

    private HBox conflictBox;

    private HBox spaceInfo;
    /**
     * Supplies the required size once hasTree() is true; the constructor registers this pane as
     * its listener.
     */
    private AssetIdCollector spaceChecker;

    /**
     * Package-private so the radio button handlers can set it; RENAME by default, FAIL while no
     * valid directory is shown, RENAME again whenever the options are rebuilt.
     */
    DownloadConflictResolution conflictResolution = DownloadConflictResolution.RENAME;


    public DestinationPicker(Stage mainWindow, ShareManifest manifest, AssetIdCollector sizer) {

        this.manifest = manifest;
        this.destination = DataMoverSettings.getDownloadDir();
        this.spaceChecker = sizer;
        spaceChecker.addListener(this);

        // Growing spacer pushes the path row and content box to the bottom of the pane.
        Region blank = new Region();
        VBox.setVgrow(blank, Priority.ALWAYS);

        contentBox = new VBox();

        // The destination label exists only when the manifest has a target dir, so
        // setDestinationLabel and refreshLabel do nothing otherwise.
        if (manifest.hasTargetDir()) {
            destinationLabel = new Label();
            destinationLabel.getStyleClass().add("destination-directory");
            destinationLabel.setTooltip(new Tooltip("Fully qualified destination download directory"));

            VBox destinationBox = new VBox();
            destinationBox.getChildren().add(destinationLabel);
            destinationBox.setPadding(new Insets(2, 0, 10, 0));

            contentBox.getChildren().add(destinationBox);

            contentBox.setPadding(new Insets(0, 5, 5, 5));
        }
        else
            contentBox.setPadding(new Insets(10, 5, 5, 5));

        contentBox.setMinHeight(100);

        getChildren().addAll(blank, buildPathRow(mainWindow), contentBox);
    }

    public File getDestination() {
        return destination;
    }

    public DownloadConflictResolution getConflictResolution() {
        return conflictResolution;
    }

    /**
     * Index 1 places the row between the spacer and the path row.
     */
    public void insertRow(HBox row) {
        if (row != null)
            getChildren().add(1, row);
    }

    public String getDestinationPath() {
        return destination == null ? null : destination.getAbsolutePath();
    }

    /**
     * A location that does not exist falls back to DataMoverSettings.getDownloadsDir(). Setting
     * the field text fires validatePath, which recomputes destination, label and conflict options;
     * if the text equals the current one, no change event fires and none of that reruns.
     */
    public void setDestination(File location) {

        if (location != null && !location.exists())
            location = DataMoverSettings.getDownloadsDir();

        this.destination = location;

        if (destination != null) {
            refreshLabel();
            pathField.setText(destination.getPath());
        }
        else {
            pathField.setText("");

            if (destinationLabel != null)
              destinationLabel.setText("");
        }
    }

    /**
     * Refreshes the destination label based on the selected conflict option such as Rename.
     */
    void refreshLabel() {
        if (destination != null)
            setDestinationLabel(destination.getPath());
    }

    /**
     * For dir /data and section share on Unix the label reads /data/share, or under RENAME
     * whatever nextAvailableNameSimple returns for it; with no section it is dir alone.
     */
    public void setDestinationLabel(String dir) {
        if (destinationLabel != null) {
            final String section = manifest.resolveTargetDir();
            String path;

            if (section == null)
                path = dir;
            else {
                path = dir + File.separator + section;

                // show what the final path will be

                if (conflictResolution.equals(DownloadConflictResolution.RENAME))
                    path = FileUtils.nextAvailableNameSimple(path);
            }

            destinationLabel.setText(path);
        }
    }

    private Node buildPathRow(Stage mainWindow) {

        HBox row = new HBox();
        row.setAlignment(Pos.CENTER_LEFT);
        row.setPadding(new Insets(10, 0, 5, 0));
        row.setSpacing(2);

        pathField = new TextField();
        // Every text change, typed or set in code, revalidates.
        pathField.textProperty().addListener((observable, oldValue, newValue) -> validatePath(newValue));
        HBox.setHgrow(pathField, Priority.ALWAYS);

        Button selectDirectory = new GeneralButton("Select Directory");
        selectDirectory.setTooltip(new Tooltip("Select a destination directory for the download"));
        selectDirectory.setOnAction(new BrowseHandler(this, mainWindow));

        row.getChildren().addAll(pathField, selectDirectory);

        return row;
    }

    /**
     * Cancelling the dialog returns null and leaves field, destination and label unchanged.
     */
    void chooseDirectory(Stage mainWindow) {

        DirectoryChooser chooser = new DirectoryChooser();
        chooser.setTitle("Choose Download Directory");
        if (destination != null)
            chooser.setInitialDirectory(destination);

        File selected = chooser.showDialog(mainWindow);

        // Note: we could select the same directory twice
        if (selected != null) {

            // Clearing first guarantees a change event, so choosing the directory already in the
            // field still revalidates.
            pathField.setText("");
            pathField.setText(selected.getPath());
            setDestinationLabel(selected.getPath());
        }
    }

    /**
     * The pane is reported invalid and all status cleared before the checks, so blank, missing and
     * non-directory input return with destination null and resolution FAIL; blank input shows no
     * error. The space failure keeps destination and the RENAME options: with 500 bytes free and
     * 800 required it shows the space info with an error marker plus "Insufficient space" and
     * stays invalid.
     */
    private void validatePath(String path) {

        if (path != null)
            path = path.trim();

        onValidationChanged(false);

        clearStatus();
        clearConflictOptions();

        if (StringUtil.isBlank(path))
            return;

        File f = new File(path);

        if (!f.exists()) {
            showError("Directory not found");
            return;
        }

        if (!f.isDirectory()) {
            showError("Please select a directory");
            return;
        }

        buildConflictOptions();

        destination = f;
        setDestinationLabel(path);

        long space = f.getFreeSpace();
        // Uses the collector's total once hasTree() is true, otherwise the manifest's total size.
        long required = spaceChecker.hasTree() ? spaceChecker.getTotal() : manifest.getTotalSize();

        showSpaceInfo(space, required);

        if (space < required) {
            showError("Insufficient space");
            return;
        }

        // everything OK
        onValidationChanged(true);
    }

    /**
     * Conflict options are cleared separately by clearConflictOptions.
     */
    private void clearStatus() {
        if (errorLabel != null) {
            contentBox.getChildren().remove(errorLabel);
            errorLabel = null;
        }

        if (spaceInfo != null) {
            contentBox.getChildren().remove(spaceInfo);
            spaceInfo = null;
        }

        destination = null;

        if (destinationLabel != null)
            destinationLabel.setText("");
    }

    /**
     * Reuses a single error label; clearing the style classes drops Label's default "label" class
     * so only "error" applies.
     */
    private void showError(String error) {
        if (errorLabel == null) {
            errorLabel = new Label();
            contentBox.getChildren().add(errorLabel);
        }

        errorLabel.getStyleClass().clear();
        errorLabel.getStyleClass().add("error");
        errorLabel.setText(error);
    }

    private void clearConflictOptions() {
        if (conflictBox != null) {
            contentBox.getChildren().remove(conflictBox);
            conflictBox = null;
        }
        conflictResolution = DownloadConflictResolution.FAIL;
    }

    /**
     * Rename starts selected to match conflictResolution; each button's handler writes its own
     * value only while selected, and the shared ToggleGroup keeps one selection.
     */
    public void buildConflictOptions() {

        conflictBox = new HBox();
        conflictBox.setAlignment(Pos.CENTER_LEFT);
        conflictBox.setSpacing(10);
        VBox.setMargin(conflictBox, new Insets(0, 0, 20, 0));

        conflictResolution = DownloadConflictResolution.RENAME;

        Label icon = new Label("If exists:");
        conflictBox.getChildren().add(icon);

        contentBox.getChildren().add(conflictBox);

        // define radio buttons
        ToggleGroup group = new ToggleGroup();

        RadioButton rename = new RadioButton("Rename");
        rename.setToggleGroup(group);
        rename.setSelected(true);
        rename.setTooltip(new Tooltip("Generates a unique directory name"));
        rename.setOnAction(new RenameHandler(this, rename));

        RadioButton overwrite = new RadioButton("Overwrite");
        overwrite.setToggleGroup(group);
        overwrite.setTooltip(new Tooltip("Overwrite existing files without checking whether they are the same"));
        overwrite.setOnAction(new OverwriteHandler(this, overwrite));

        RadioButton skip = new RadioButton("Skip");
        skip.setToggleGroup(group);
        skip.setTooltip(new Tooltip("If files with the same names already exist, then skip without downloading"));
        skip.setOnAction(new SkipHandler(this, skip));

        RadioButton update = new RadioButton("Update");
        update.setToggleGroup(group);
        update.setTooltip(new Tooltip("Inspects existing files and if changed, proceeds to download and overwrite"));
        update.setOnAction(new UpdateHandler(this, update));

        RadioButton fail = new RadioButton("Fail");
        fail.setToggleGroup(group);
        fail.setTooltip(new Tooltip("Fail the download if a file with the same name already exists"));
        fail.setOnAction(new FailHandler(this, fail));

        // Display order differs from creation order, with Update right after Rename.
        conflictBox.getChildren().addAll(rename, update, overwrite, skip, fail);
    }

    /**
     * Reuses the box by clearing its children. Available 1 shows "1 byte", 2048 shows "2048
     * bytes", followed by the SizeFormat form in brackets and "available"; equal available and
     * required still gets the tick.
     */
    private void showSpaceInfo(long available, long required) {
        if (spaceInfo == null) {
            spaceInfo = new HBox();
            spaceInfo.setAlignment(Pos.CENTER_LEFT);
            spaceInfo.setSpacing(4);
            contentBox.getChildren().add(spaceInfo);
        }
        else
            spaceInfo.getChildren().clear();

        final String amount = String.valueOf(available);

        final String freeDisplay;
        if (available == 1)
            freeDisplay = amount + " byte";
        else
           freeDisplay = amount + " bytes";

        final Label icon = new Label("[" + SizeFormat.formatBytes(available) + "]");
        final Label freeSize = new Label(freeDisplay);
        final Label freeAvailable = new Label("available");

        spaceInfo.getChildren().addAll(freeSize, icon, freeAvailable);

        // The tick needs at least the required space; less shows the error
        // marker.
        if (available >= required)
            spaceInfo.getChildren().add(new TickNotice("There is currently enough space to download everything"));
        else
            spaceInfo.getChildren().add(new ErrorMarker("There is not enough space to download everything"));
    }

    /**
     * Notification of whether the pane currently shows valid values
     */
    protected void onValidationChanged(boolean isValid) {
    }

    /**
     * Rechecks the free space at the destination against the total required by the space checker.
     */
    @Override
    public void onChanged() {
        // Checks against spaceChecker's total, not the manifest size, and leaves the conflict
        // options and label as they are. With no valid destination, validatePath's error stays.
        if (destination == null)
            return;
        // Reported invalid before rechecking, then valid only if the collector's total fits.
        onValidationChanged(false);

        if (errorLabel != null) {
            contentBox.getChildren().remove(errorLabel);
            errorLabel = null;
        }

        if (spaceInfo != null) {
            contentBox.getChildren().remove(spaceInfo);
            spaceInfo = null;
        }

        // Free space is read from disk again rather than reused from validatePath.
        long space = destination.getFreeSpace();
        showSpaceInfo(space, spaceChecker.getTotal());

        if (space < spaceChecker.getTotal()) {
            showError("Insufficient space");
            return;
        }

        onValidationChanged(true);
    }

}
