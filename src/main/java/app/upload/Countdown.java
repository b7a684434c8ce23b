package app.upload;

/**
 * A timed wait that can be paused and cancelled, using this object as the monitor.
 */
public class Countdown {
	private Object lock;
	private long duration;
	private boolean paused;
	private boolean cancelled;
	private long lastTime = Long.MIN_VALUE;

	public Countdown(long duration) {
		lock = this;
		this.duration = duration;
	}

	private boolean waitIfPaused() {
		synchronized(lock) {
			if(paused) {
				while(true) {
					if(!paused) {
						return true;
					}
					try {
						lock.wait();
					} catch(InterruptedException e) {
						Thread.currentThread().interrupt();
						return false;
					} catch(Throwable t) {
						// ignored
					}
					if(cancelled) {
						return false;
					}
				}
			} else {
				return false;
			}
		}
	}

	public boolean await() {
		return awaitNanos(duration);
	}

	/**
	 * Waits until duration milliseconds have passed since the start or the last resume. It returns
	 * false when cancelled, and clears that flag, or when the waiting thread is interrupted, keeping
	 * its interrupt status.
	 */
	public boolean awaitNanos(long wait) {
		synchronized(lock) {
			lastTime = Clock.monotonicMillis();
			boolean running = true;
			while(running) {
				if(paused && waitIfPaused()) {
					lastTime = Clock.monotonicMillis();
				}
				if(cancelled) {
					cancelled = false;
					return false;
				}
				try {
					lock.wait(wait);
				} catch(InterruptedException e) {
					Thread.currentThread().interrupt();
					lastTime = Long.MIN_VALUE;
					return false;
				} catch(Throwable t) {
					// ignored
				}
				if(paused) {
					if(waitIfPaused()) {
						lastTime = Clock.monotonicMillis();
					}
				} else if(lastTime == Long.MIN_VALUE) {
					break;
				}
				long elapsed = Clock.elapsedSince(lastTime);
				if(elapsed >= this.duration) {
					break;
				}
				// The next wait covers only the remainder: duration 1000 with 400 elapsed waits
				// 600 more.
				wait = this.duration - elapsed;
			}
			lastTime = Long.MIN_VALUE;
			return true;
		}
	}
}
