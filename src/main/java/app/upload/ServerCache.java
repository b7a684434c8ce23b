/*
 * Shares one RemoteServer per transport, host and port across the process through a synchronized
 * static map. Each server is created on first request, with connection reuse turned on and
 * encryption taken from the transport.
 */
package app.upload;

import arc.mf.client.RemoteServer;
import arc.mf.data.mover.server.Transport;

import java.util.HashMap;
import java.util.Map;

public class ServerCache {
   private static Map servers = new HashMap();

   public static synchronized RemoteServer getServer(Transport transport, String host, int port) {
      ServerKey key = new ServerKey(transport, host, port);
      RemoteServer server = (RemoteServer)servers.get(key);
      if (server == null) {
         server = new RemoteServer(host, port, true, transport.encrypt());
         server.setConnectionReuse(true);
         servers.put(key, server);
      }

      return server;
   }
}
