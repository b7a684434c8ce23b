package app.upload;

/**
 * Upload task wrapper
 */
class FileTaskItem extends UploadTaskView {
	
	/**
	 * Container
	 */
	final TaskListPane list;

	FileTaskItem(TaskListPane list, UploadJob job) {
		super(job);
		
		this.list = list;
	}

  /**
   * Remove this element on completion.
   */
  @Override
  protected void onFinished() {
  	// Completion finishes the spec if it is not yet finished and fires the task event.
  	list.cancelAndRemove(this);
  }
  
	/**
	 * Delete element
	 */
	@Override
	protected void onAborted() {
		// Aborting removes the card and fires no event.
		list.dropCard(this);		
	}
}
