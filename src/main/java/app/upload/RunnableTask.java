/*
 * Runnable that opens the shareable dialog for its sharing token when run.
 */
package app.upload;

public class RunnableTask
	implements Runnable {

	final SharingToken task;

	public RunnableTask(SharingToken task) {

		this.task = task;
	}

	@Override
	public void run() {
		ShareableDialog.showDialog(task);
	}
}
