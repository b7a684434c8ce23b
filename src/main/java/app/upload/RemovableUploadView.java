/*
 * Upload view that, once discarded, removes itself from its owning list pane, lowers the pane's
 * item count by one and asks the pane to refresh.
 */
package app.upload;

class RemovableUploadView extends UploadView {
    final TaskListPane2 owner;

    RemovableUploadView(TaskListPane2 owner,UploadSession task) {
        super(task);
        this.owner = owner;
    }

    @Override
    protected void onRemoved() {
        owner.itemList.getChildren().remove(this);
        owner.itemCount -= 1;
        owner.onUpdate();
    }
}
