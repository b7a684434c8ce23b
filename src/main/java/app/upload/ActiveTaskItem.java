package app.upload;

/**
 * Active download wrapper
 *
 */
class ActiveTaskItem extends DownloadTaskView {
	
	/**
	 * Container
	 */
	final TaskListPane list;

	ActiveTaskItem(TaskListPane list, AssetDownloadTask task) {
		super(task);
		this.list = list;
	}

  /**
   * To update the parent list, we remove this element
   * on completion.
   */
  @Override
  protected void onFinished() {
  	// Finishing removes the card and fires the completion event.
  	list.removeItem(this);
  }
  
	/**
	 * Delete element
	 */
	@Override
	protected void onAborted() {
		// Aborting only drops the card; no event fires.
		list.dropItem(this);		
	}
}
