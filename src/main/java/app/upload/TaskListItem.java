/*
 * Download view tied to a TaskListPane2. On removal it takes itself out of the pane's list,
 * decrements the pane's count, and notifies the pane.
 */
package app.upload;

class TaskListItem extends DownloadView {
    final TaskListPane2 list;
    
    TaskListItem(TaskListPane2 p, DownloadJournal j) {
        super(j);
        list = p;
    }
    
    @Override
    protected void onRemoved() {
        list.itemList.getChildren().remove(this);
        list.itemCount--;
        list.onUpdate();
    }
}
