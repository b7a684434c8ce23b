/*
 * Builds the history row for one download. The row holds an icon; a column with start time,
 * optional title, transfer status and download directory; a detail count; a status marker; and
 * export and discard buttons. The constructor lays all of this out and then fills the two text
 * labels through updateLabels. Handler and button classes keep a reference back to the view and
 * call openDirectory or onDiscardClicked. discard deletes the selection file and the journal, then
 * calls onRemoved, a no-op hook that a subclass can override to take the row out of its list.
 */
package app.upload;

import arc.mf.data.mover.DataMoverApp;
import arc.utils.DateTime;

import java.io.File;
import java.util.Date;

import javafx.geometry.Insets;
import javafx.geometry.Pos;
import javafx.scene.Node;
import javafx.scene.control.Label;
import javafx.scene.control.Tooltip;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Priority;
import javafx.scene.layout.VBox;

public class DownloadView extends TaskBox {
    private Label statusLabel;
    private Label detailLabel;

    /**
     * Journal backing this row. DownloadExportButton also reads it when exporting.
     */
    DownloadJournal task;

    public DownloadView(DownloadJournal task) {
        this.task = task;
        ShareManifest m = task.getManifest();
        // Without a manifest nothing is built and both labels stay null, because updateLabels is
        // never reached. discard still works, since it uses only task.
        if (m == null) {
            return;
        }
        HBox inner = new HBox();
        inner.setAlignment(Pos.CENTER_LEFT);
        inner.setSpacing(5);
        HBox.setMargin(inner,new Insets(0,20,0,0));

        VBox vb = new VBox();
        vb.setSpacing(5);
        HBox.setHgrow(vb,Priority.ALWAYS);
        // The text column asks for 60% of the inner row's width and leaves the rest for the detail
        // label and the marker.
        vb.prefWidthProperty().bind(inner.widthProperty().multiply(0.6));
        Label started = new Label();
        started.getStyleClass().add("transfer-time");
        // The Date constructor treats getUpdateTime as milliseconds since the epoch.
        started.setText(DateTime.format(new Date(task.getUpdateTime())));
        vb.getChildren().add(started);

        if (m.hasName()) {
            Label title = new Label(m.getName());
            title.getStyleClass().add("task-title");
            vb.getChildren().add(title);
        }

        statusLabel = new Label();
        statusLabel.getStyleClass().add("task-transferred-progress");
        Label fileCount = new Label();
        fileCount.getStyleClass().add("destination-directory");
        fileCount.setText(task.getRootPath());
        vb.getChildren().addAll(statusLabel);


        // Only when the desktop can open files is the directory label clickable and given an open
        // button beside it. Otherwise it is plain text with a shorter tooltip.
        if (DataMoverApp.canUseDesktop()) {
            fileCount.setOnMouseClicked(new DownloadDirDoubleClickHandler(this,task));
            fileCount.setTooltip(new Tooltip("Download directory - double click to open"));

            OpenDirectoryButton btn = new OpenDirectoryButton(16);
            btn.setTooltip("Open download directory");
            btn.setOnMouseClicked(new OpenDownloadDirHandler(this,task));

            HBox dest = new HBox();
            dest.setSpacing(2);
            dest.setAlignment(Pos.CENTER_LEFT);
            dest.getChildren().addAll(btn,fileCount);
            vb.getChildren().add(dest);
        } else {
            fileCount.setTooltip(new Tooltip("Download directory"));
            vb.getChildren().addAll(fileCount);
        }

        inner.getChildren().add(vb);

        detailLabel = new Label();
        inner.getChildren().addAll(detailLabel);
        // Any failed, not-found, missing or cancelled file shows the error marker, and then no
        // tick notice is added.
        if ((task.getFailedCount() > 0) || (task.getNotFoundFiles() + task.getMissingFiles() + task.getCancelledFiles() > 0)) {
            ErrorMarker marker = new ErrorMarker("Some files failed to download properly");
            inner.getChildren().add(marker);
        } else {
            // With skips, zero downloads means every file was skipped.
            if (task.getSkippedCount() > 0) {
                String message = "All files that were not skipped were downloaded without issue";
                if (task.getDownloadedCount() == 0) {
                    message = "All files were skipped";
                }
                TickNotice message2 = new TickNotice(message);
                inner.getChildren().add(message2);
            } else 
                if (task.getDownloadedCount() + task.getDirectoryCount() == task.getTotalCount()) {
                    TickNotice message = new TickNotice("All files were downloaded without issue");
                    inner.getChildren().add(message);
                }
        }

        HBox top = new HBox();
        top.setAlignment(Pos.CENTER_LEFT);
        // The inner box grows to take spare width, so the right-aligned action bar stays at the
        // right edge.
        HBox.setHgrow(inner,Priority.ALWAYS);
        top.getChildren().addAll(inner,buildActionBar());
        HBox.setHgrow(top,Priority.ALWAYS);


        setSpacing(10);
        setAlignment(Pos.CENTER_LEFT);
        DownloadIcon dicon = new DownloadIcon(16,16);
        getChildren().add(dicon);
        getChildren().add(top);
        // This runs last because it writes to statusLabel and detailLabel, which exist only after
        // they are built above.
        updateLabels(task);
    }

    /**
     * Opens the root path with the desktop. Every failure, including missing desktop support, is
     * swallowed.
     */
    void openDirectory(DownloadJournal task) {
        File f = new File(task.getRootPath());
        DataMoverApp.openFileInBackground(f);

    }
    /**
     * The export button comes first and the discard button second, both at size 16, right-aligned
     * with 10 pixel gaps.
     */
    private Node buildActionBar() {
        HBox box = new HBox();
        box.setAlignment(Pos.CENTER_RIGHT);
        box.setSpacing(10);

        DiscardDownloadButton btn = new DiscardDownloadButton(this,16);
        HeightLimitedPane btn2 = new DownloadExportButton(this,16);
        btn2.setTooltip("Export record of download to a comma separated value file");
        box.getChildren().addAll(btn2,btn);

        return(box);
    }

    private void updateLabels(DownloadJournal task) {
        // SizeFormat.formatBytes formats the byte totals. When files were skipped, a parenthesised
        // skip count and byte total are appended.
        String statusMsg = "Downloaded " + SizeFormat.formatBytes(task.getBytesDone()) + " of " + SizeFormat.formatBytes(task.getTotalBytes()) + " from " + this.task.getSource();

        if (task.getSkippedCount() > 0) {
            statusMsg += " (skipped " + task.getSkippedCount() + ", " + SizeFormat.formatBytes(task.getSkippedBytes()) + ")";
        }
        // The first number counts completed plus skipped files against getTotalCount. The
        // subtraction on the next line shows that this total includes directories.
        String filesMsg = ""+(task.getCompletedFiles() + task.getSkippedCount())+" of " + task.getTotalCount();
        long files = task.getTotalCount() - task.getDirectoryCount();
        // Example: total 5, directories 2, completed 3 and skipped 0 give files = 3 and the text
        // "3 of 5 - 2 directories, 3 files". With no directories and a total of 1, the text ends
        // "of 1 file".
        if (task.getDirectoryCount() == 0) {
            if (task.getTotalCount() == 1) {
                filesMsg+=" file";
            } else {
                filesMsg+=" files";
            }
        } else {
            // When every item is a directory, only the unit is appended, as in "2 of 2
            // directories".
            if (files == 0) {
                if (task.getDirectoryCount() == 1) {
                    filesMsg += " directory";
                } else {
                    filesMsg += " directories";
                }
            } else {
                String dirText = " directories";
                if (task.getDirectoryCount() == 1) {
                    dirText = " directory";
                }
                if (files == 0) {
                    filesMsg += " - " + task.getDirectoryCount() + dirText;
                } else {
                    if (files == 1) {
                        filesMsg += " - " + task.getDirectoryCount() + dirText + ", " + files + " file";
                    } else {
                        filesMsg += " - " + task.getDirectoryCount() + dirText + ", " + files + " files";
                    }
                }
            }
        }

        statusLabel.setText(statusMsg);
        detailLabel.setText(filesMsg);
    }

    /**
     * Called by DiscardDownloadButton.
     */
    void onDiscardClicked() {
        discard();
    }

    public void discard() {
        try {
            // The selection file is looked up by the journal file's name and removed before the
            // journal itself. Both calls share one try, so a throw from the first skips the
            // second, and the throwable is logged.
            SelectionFile.deleteSelection(task.getFile().getName());
            task.delete();
        } catch(Throwable t) {
            ErrorLog.log("Discarding download",t);
        }
        // This runs whether deletion succeeded or not, so the removal hook fires even after a
        // logged failure.
        onRemoved();
    }
    /**
     * No-op here. A container that holds these rows can override it to detach the row.
     */
    protected void onRemoved() {
        // NOP
    }

}
