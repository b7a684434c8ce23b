/*
 * Builds the history row for one upload session. The row holds an icon; a column with start time,
 * optional title, transfer status and one or more source paths; a detail count; a status marker;
 * and export and clear buttons. Several sources start collapsed to the first, with a toggle that
 * ToggleSourcesHandler uses to rebuild the list through buildSourceRow. The source handlers call
 * back into openFile. The clear button reaches discard, which deletes the session and then calls
 * the onRemoved hook that RemovableUploadView overrides.
 */
package app.upload;

import arc.mf.data.mover.DataMoverApp;
import arc.utils.DateTime;

import java.io.File;
import java.util.Date;
import java.util.List;

import javafx.geometry.Insets;
import javafx.geometry.Pos;
import javafx.scene.Node;
import javafx.scene.control.Label;
import javafx.scene.control.Tooltip;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Priority;
import javafx.scene.layout.VBox;

public class UploadView extends TaskBox {
    private Label statusLabel;
    private Label detailLabel;

    /**
     * Session backing this row. ExportUploadButton also reads it.
     */
    UploadSession task;
    public UploadView(UploadSession task) {
        this.task = task;
        
        UploadSpec m = task.getSpec();
        // Without a spec the constructor builds nothing and the labels stay null, because
        // updateLabels is not called. discard still works, since it uses only task.
        if (m == null) {
            return;
        }
        HBox inner = new HBox();
        inner.setAlignment(Pos.CENTER_LEFT);
        inner.setSpacing(5);

        HBox.setHgrow(inner,Priority.ALWAYS);
        HBox.setMargin(inner,new Insets(0,20,0,0));

        statusLabel = new Label();
        statusLabel.getStyleClass().add("task-transferred-progress");
        VBox vb = new VBox();
        vb.setSpacing(5);
        HBox.setHgrow(vb,Priority.ALWAYS);
        // The text column prefers 60% of the inner row's width.
        vb.prefWidthProperty().bind(inner.widthProperty().multiply(0.6));
        Label started = new Label();
        started.getStyleClass().add("transfer-time");
        started.setText(DateTime.format(new Date(task.getUpdateTime())));
        vb.getChildren().add(started);

        if (m.hasName()) {
            Label title = new Label(m.getName());
            title.getStyleClass().add("task-title");
            vb.getChildren().add(title);
        }

        vb.getChildren().add(statusLabel);

        List names = task.getNames();
        // One source gets a plain row. For more than one, only the first is shown until the toggle
        // expands the list.
        if (ListUtils.sizeOf(names) == 1) {
            vb.getChildren().add(buildSourceRow((String)names.get(0)));
        } else if (ListUtils.notEmpty(names)) {
            HBox box = new HBox();
            ToggleableFilterPane toggler = new ToggleableFilterPane(10);
            HBox.setMargin(toggler,new Insets(3,0,0,0));
            // Capping the height stops the toggle from stretching to the height of an expanded
            // source column.
            toggler.setMaxHeight(10);
            Tooltip.install(toggler,new Tooltip("Expand/collapse uploaded sources"));
            VBox sources = new VBox();
            sources.setSpacing(3);
            sources.getChildren().add(buildSourceRow((String)names.get(0)));

            toggler.setOnMouseClicked(new ToggleSourcesHandler(this,toggler,sources,names));

            box.getChildren().add(toggler);

            box.getChildren().add(sources);

            vb.getChildren().add(box);
        }

        

        inner.getChildren().add(vb);

        detailLabel = new Label();

        HBox.setHgrow(statusLabel,Priority.ALWAYS);

        inner.getChildren().add(detailLabel);

        // The branches are exclusive and the first match wins. A positive block count shows the
        // error marker. Otherwise a positive directory count shows a tick whose text depends on
        // whether any file completed. Failing both, a tick needs an exact count match.
        if (task.getBlockCount() > 0) {
            ErrorMarker marker = new ErrorMarker("Some files failed to upload properly");
            inner.getChildren().add(marker);
        } else if (task.getDirectoryCount() > 0) {
                String message = "All files that were not skipped were uploaded without issue";
                if (task.getCompletedFileCount() == 0) {
                    message = "All files were skipped";
                }
                TickNotice message2 = new TickNotice(message);
                inner.getChildren().add(message2);
        } else if (task.getCompletedFileCount() + task.getCompletedDirectoryCount() + task.getSymlinkCount() == task.getExpectedCount()) {
            TickNotice message = new TickNotice("All files were uploaded without issue");
            inner.getChildren().add(message);
        }

        HBox top = new HBox();
        top.setAlignment(Pos.CENTER_LEFT);
        HBox.setHgrow(top,Priority.ALWAYS);
        top.getChildren().addAll(inner,buildActionBar());

        setSpacing(10);
        setAlignment(Pos.CENTER_LEFT);
        UploadIcon upload = new UploadIcon(16,16);
        getChildren().add(upload);
        getChildren().add(top);
        // This runs last because it writes to the labels created above.
        updateLabels(task);
    }

    /**
     * Builds a fresh node on every call, because a JavaFX node can sit in only one parent and
     * ToggleSourcesHandler rebuilds rows on each click. The file system is checked at call time,
     * so a path that no longer exists is labelled as a file.
     */
    Node buildSourceRow(String tn) {
        Label title = new Label();
        title.getStyleClass().add("destination-directory");
        title.setText(tn);
        String msg = "Source file uploaded";
        Node result = title;
        File f = new File(tn);
        if (f.isDirectory()) {
            msg = "Source directory uploaded";
        }
        
        // With desktop support, the label opens the path on a double click and a button beside it
        // opens it on any click. The returned node is then the HBox rather than the label.
        if (DataMoverApp.canUseDesktop()) {
            title.setOnMouseClicked(new OpenSourceDoubleClickHandler(this,f));
            msg += " - double click to view";

            OpenDirectoryButton btn = new OpenDirectoryButton(16);
            if (f.isDirectory()) {
                btn.setTooltip("View directory uploaded");
            } else {
                btn.setTooltip("View file uploaded");
            }
            btn.setOnMouseClicked(new OpenSourceHandler(this,f));
            HBox axis = new HBox();
            axis.setSpacing(2);
            axis.setAlignment(Pos.CENTER_LEFT);
            axis.getChildren().addAll(btn,title);
            result = axis;
        }
        title.setTooltip(new Tooltip(msg));

        return(result);
    }

    void openFile(File f) {
        DataMoverApp.openFileInBackground(f);
    }

    private Node buildActionBar() {
        HBox box = new HBox();
        box.setAlignment(Pos.CENTER_RIGHT);
        box.setSpacing(10);

        SizedPane eraseButton = new SizedPane(16);
        eraseButton.setOnMouseClicked(new ClearHistoryHandler(this));
        eraseButton.setTooltip("Clear history for this upload");
        HeightLimitedPane btn2 = new ExportUploadButton(this,16);
        btn2.setTooltip("Export record of upload to a comma separated value file");
        box.getChildren().addAll(btn2,eraseButton);


        return(box);
    }

    
    private void updateLabels(UploadSession task) {
        // Normally the text reports acknowledged bytes against expected bytes. A watching session
        // replaces it with the last synced size and time.
        String statusMsg = "Uploaded " + SizeFormat.formatBytes(task.getAcknowledgedBytes()) + " of " + SizeFormat.formatBytes(task.getExpectedBytes())+" to "+this.task.getLabel();
        if (task.isWatching()) {
            statusMsg = "Last synced " + SizeFormat.formatBytes(task.getExpectedBytes()) + " at " + DateTime.format(new Date(task.getUpdateTime()));
        }
        // Completed plus symlinks is clamped to the expected count. Example: 8 completed and 4
        // symlinks against 10 expected give 12, shown as "10 of 10".
        long count = task.getCompletedCount() + task.getSymlinkCount();
        if (task.getCompletedCount() + task.getSymlinkCount() > task.getExpectedCount()) {
            count = task.getExpectedCount();
        }
        String filesMsg = ""+count+" of " + task.getExpectedCount();
        // Continuing the example, 2 completed directories give files = 10 - 2 = 8 and append " - 2
        // directories, 8 files". A single expected item always reads "item", whatever the
        // directory count.
        if (task.getExpectedCount() == 1) {
            filesMsg+=" item";
        } else if (task.getCompletedDirectoryCount() == 0) {
            filesMsg+=" items";
        } else {
            long files = task.getExpectedCount() - task.getCompletedDirectoryCount();
            if (files == 0) {
                filesMsg+=" - " + task.getCompletedDirectoryCount() + " directories";
            } else {
                if (files == 1) {
                    filesMsg+=" - " + task.getCompletedDirectoryCount() + " directories, "+files+" file";
                } else {
                    filesMsg+=" - " + task.getCompletedDirectoryCount() + " directories, "+files+" files";
                }
            }
        }
        // Symlinks are reported as unchanged items. Their count and bytes are capped at the shown
        // count and the expected bytes, so the suffix never exceeds the totals; 4 symlinks end the
        // example text with " - 4 unchanged [...]".
        if (task.getSymlinkCount() > 0) {
            long sl = task.getSymlinkCount();
            if (sl > count) {
                sl = count;
            }
            long sb = task.getSymlinkBytes();
            if (sb > task.getExpectedBytes()) {
                sb = task.getExpectedBytes();
            }
            filesMsg += " - " + sl + " unchanged ["+SizeFormat.formatBytes(sb)+"]";
        }

        statusLabel.setText(statusMsg);
        detailLabel.setText(filesMsg);

        // The tooltips repeat the full text, which may be clipped in the labels themselves.
        Tooltip.install(statusLabel,new Tooltip(statusMsg));
        Tooltip.install(detailLabel,new Tooltip(filesMsg));
    }

    void onDiscardClicked() {
        discard();
    }

    /**
     * Failures from task.delete are logged, and onRemoved runs regardless, so a subclass's hook
     * still fires.
     */
    public void discard() {
        try {
            task.delete();
        } catch(Throwable t) {
            ErrorLog.log("Discarding upload",t);
        }
        onRemoved();
    }
    /**
     * No-op here. RemovableUploadView overrides it to detach the row and update its owning pane.
     */
    protected void onRemoved() {
        // NOP
    }

}
