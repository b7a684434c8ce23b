/*
 * A Runnable that calls flushNow on the FlushingOutputStream it was given.
 */
package app.upload;

class TargetRunnable implements Runnable {

	TargetRunnable(FlushingOutputStream target) {
		this.target = target;
	}

	@Override
	public void run() {
		target.flushNow();
	}

	final FlushingOutputStream target;

}
