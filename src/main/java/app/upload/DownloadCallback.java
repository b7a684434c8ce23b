/*
 * Handles the result of an upload job's token logon: on success it copies restrictions onto the
 * job when the resolved shareable is an UploadSpec, then adds the job's card to the task list.
 */
package app.upload;

class DownloadCallback implements ConnectionCallback {
	
	final TransferTask task;
	
	/**
	 * Container
	 */
	final TaskListPane owner;

	DownloadCallback(TaskListPane owner, TransferTask task) {
		this.owner = owner;
		this.task = task;
	}

	@Override
	public void onSuccess() {
		Share info = ShareableRemote.resolveShareable(((UploadJob)task).getServer());
		// apply
		if(info instanceof UploadSpec)
			((UploadJob)task).setExtraArgs(((UploadSpec)info).getRestrictions());
		
		// UI
		owner.addFileCard(task);
	}

	@Override
	public void onFailure(String operation, Throwable ex) {
	}

	@Override
	public void onException(Throwable ex) {
	}
}
