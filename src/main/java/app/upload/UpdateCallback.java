package app.upload;

/**
 * Implemented by callers of UpdateWindow.show to receive the user's choice.
 */
public interface UpdateCallback {    
    /**
     * Invoked when the user clicks the "download" button.
     * 
     * @param version The selected version to download
     */
    public void onDownload(String version);
    
    /**
     * Invoked when the user clicks "Cancel" on the update window
     */
    public void onCancel();
}
