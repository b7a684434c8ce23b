package app.upload;

import arc.mf.data.mover.DataMoverInstance;

/**
 * Brings the data mover to the front.
 */
public class MoverRunnable
	implements Runnable {

	@Override
	public void run() {
		// The stage is read when run executes, not when this object is created.
		WindowUtils.bringToFront (DataMoverInstance.primaryStage);
	}

}
