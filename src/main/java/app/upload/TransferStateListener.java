package app.upload;

/**
 * Lifecycle callbacks for a transfer: held until its start time, pause requested, paused,
 * resumed and idle again, (re)activated, restarting, expired.
 */
public interface TransferStateListener {
	
	public void onJobStarted(Version startTime);
	
    public void onPaused();
    public void onStopped();
    public void onIdle();
    public void onActivated();
    public void onRestarting();
    public void onCancelled();
}
