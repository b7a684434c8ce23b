/*
 * Called by ServerSession with itself through onOpen and onClose.
 */
package app.upload;

public interface SessionListener {
   void onOpen(ServerSession session);

   void onClose(ServerSession session);
}
