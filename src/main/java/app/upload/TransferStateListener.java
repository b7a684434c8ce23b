package app.upload;

/**
 * Lifecycle callbacks for a transfer: held until its start time, pause requested, paused,
 * resumed and drained, (re)activated, restarting, expired.
 */
public interface TransferStateListener {
	
	public void onJobStarted(Version startTime);
	
    public void onPaused();
    public void onStopped();
    public void onFinished();
    public void onActivated();
    public void onRestarting();
    public void onCancelled();
}
