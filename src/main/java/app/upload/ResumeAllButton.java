/*
 * An HBox shown as a simple button, holding an icon and a "Resume all" label. bindItems stores the
 * task list and wires clicks to resumeAll. resumeAll disables the button and then walks the list.
 * Active, unpaused uploads are either verified or get a ResumeTransferTask2, and paused,
 * unfinished downloads get a ResumeFailedTask. updateDisable uses the same two tests.
 */
package app.upload;

import java.util.List;

import javafx.geometry.Pos;
import javafx.scene.control.Label;
import javafx.scene.control.Tooltip;
import javafx.scene.layout.HBox;

public class ResumeAllButton extends HBox {
    private boolean active;
    private List items;

    public ResumeAllButton() {
        setAlignment(Pos.CENTER);
        build();
        setSpacing(5.0);
        getStyleClass().add("simple-button");
    }

    public void build() {
        Tooltip.install(this, new Tooltip("Start all active tasks"));
        // Clearing first lets build run again without duplicating the icon and label.
        getChildren().clear();
        getChildren().add(new ResumeIcon());
        Label label = new Label("Resume all");
        getChildren().add(label);
        active = true;
    }

    public void bindItems(List l) {
        items = l;
        // The lambda reads the field when the click happens, so a later resumeAll with another
        // list changes what the next click acts on.
        setOnMouseClicked(event -> resumeAll(items));
    }

    public void resumeAll(List l) {
        items = l;
        // Disabled before the loop; nothing here enables it again, so that is left to
        // updateDisable.
        setDisable(true);

        for (TaskBox b : (List<TaskBox>) items) {
            if ((b instanceof UploadTaskView) && ((UploadTaskView) b).getJob().isActive()
                    && !((UploadTaskView) b).getJob().isPaused()) {
                if (((UploadTaskView) b).getJob().needsVerify()) {
                    ((UploadTaskView) b).verify();
                } else {
                    Dispatcher.submit(new ResumeTransferTask2(this, b));
                }
            } else if ((b instanceof DownloadTaskView) 
                    && ((DownloadTaskView) b).getTransfer().isPaused()
                    && !((DownloadTaskView) b).getTransfer().isDone()) {
                Dispatcher.submit(new ResumeFailedTask(this, b));
            }
        }
    }

    public void updateDisable() {
        // Starts true and turns false at the first matching item. One paused, unfinished download
        // enables the button, while an empty list leaves it disabled.
        boolean h = true;

        // Needs items already set by bindItems or resumeAll, because a null list throws here.
        for (TaskBox b : (List<TaskBox>) items) {
            if ((b instanceof UploadTaskView) && ((UploadTaskView) b).getJob().isActive()
                    && !((UploadTaskView) b).getJob().isPaused()) {
                h = false;
                break;
            } else if ((b instanceof DownloadTaskView) 
                    && ((DownloadTaskView) b).getTransfer().isPaused()
                    && !((DownloadTaskView) b).getTransfer().isDone()) {
                h = false;
                break;
            }
        }

        setDisable(h);
    }
}
