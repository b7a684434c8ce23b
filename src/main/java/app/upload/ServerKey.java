/*
 * Map key for ServerCache made of transport, host and port. hashCode uses only the host, which
 * agrees with equals because equal keys share a host; keys that differ only in port or transport
 * share a hash bucket.
 */
package app.upload;

import arc.mf.data.mover.server.Transport;

public class ServerKey {
   private Transport transport;
   private String host;
   private int port;

   public ServerKey(Transport transport, String host, int port) {
      this.transport = transport;
      this.host = host;
      this.port = port;
   }

   @Override
   public int hashCode() {
      return this.host.hashCode();
   }

   // Keys of the same transport, host and port are equal.
   @Override
   public boolean equals(Object other) {
      return other instanceof ServerKey && ((ServerKey)other).transport == transport && ((ServerKey)other).host.equals(host) && ((ServerKey)other).port == port;
   }
}
