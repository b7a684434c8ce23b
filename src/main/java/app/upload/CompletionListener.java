/*
 * Callback interface with a single no-argument method that signals something has finished.
 */
package app.upload;

public interface CompletionListener {
    public void onComplete();
}
