/*
 * Receives the outcome of ServerSession.ping: reachable, or unreachable with a message and
 * optional cause.
 */
package app.upload;

public interface PingCallback {
   void onReachable();

   void onUnreachable(String message, Throwable error);
}
