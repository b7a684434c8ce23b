/*
 * Callback receiving an error message together with the throwable behind it.
 */
package app.upload;

public interface ErrorListener {
    void onError(String message,
                 Throwable error);
}
