package app.upload;

/**
 * Lifecycle callbacks for a transfer, plus raw events through handleEvent.
 */
public interface TransferStateListener {
	
	public void handleEvent(Version event);
	
    public void onBegin();
    public void onPause();
    public void onResume();
    public void onAbort();
    public void onEnd();
    public void onClose();
}
