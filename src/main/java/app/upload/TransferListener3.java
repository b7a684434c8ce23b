/*
 * Receives each task passed to TransferEvents.fireEvent.
 */
package app.upload;

public interface TransferListener3 {
    
    public void onTransfer(TransferTask event);

}
