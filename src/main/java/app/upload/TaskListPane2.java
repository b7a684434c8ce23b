/*
 * Scrollable vertical list of download and upload views. Each addItem inserts at index 0 so the
 * newest item sits on top, then increments itemCount and calls onUpdate. itemCount is kept by
 * hand, and TaskListItem decrements it when it is removed.
 */
package app.upload;

import javafx.scene.control.ScrollPane;
import javafx.scene.layout.Priority;
import javafx.scene.layout.VBox;

public class TaskListPane2 extends TaskPanelBase {
    VBox itemList = new VBox();
    int itemCount;

    public TaskListPane2() {
        itemList.setSpacing(5.0);
        ScrollPane s = new ScrollPane();
        s.setFitToWidth(true);
        s.setContent(itemList);
        VBox.setVgrow(s, Priority.ALWAYS);
        getChildren().addAll(s);
    }

    public int getItemCount() {
        return itemCount;
    }

    public void addItem(DownloadJournal j) {
        itemList.getChildren().add(0, new TaskListItem(this, j));
        itemCount++;
        onUpdate();
    }

    public void addItem(UploadSession p) {
        itemList.getChildren().add(0, new RemovableUploadView(this, p));
        itemCount++;
        onUpdate();
    }
}
