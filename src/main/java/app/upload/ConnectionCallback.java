/*
 * Receives the logon outcome from ServerSession: success, a connection exception, or a failure
 * message with an optional cause.
 */
package app.upload;

public interface ConnectionCallback {
   void onSuccess();

   void onException(Throwable error);

   void onFailure(String message, Throwable error);
}
