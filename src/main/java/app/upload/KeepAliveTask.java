/*
 * Timer task that blocks until the session has an id, then sends server.ping. If executing the
 * call throws, it reports a disconnect to the session. ServerSession schedules it every five
 * seconds while disconnected.
 */
package app.upload;

import java.util.TimerTask;

class KeepAliveTask extends TimerTask {
   final ServerSession session;

   KeepAliveTask(ServerSession session) {
      this.session = session;
   }

   @Override
   public void run() {
      if (this.session.waitForSessionId() != null) {
         ServerCall call = this.session.newRequest("server.ping");
         call.setCallback(new ClientCallListener(this));

         try {
            call.execute();
         } catch (Throwable e) {
            this.session.onDisconnected();
         }

      }
   }
}
