/*
 * Action passed to ShareableRemote.transfer; the resume and retry actions implement it.
 */
package app.upload;

public interface TransferCallback {

    void execute(Share share, ServerSession session, TransferOptions options);
}
