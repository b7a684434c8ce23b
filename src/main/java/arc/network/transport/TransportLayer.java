/*
 * Contract for opening a plain or secure connection between remote and local endpoints within a
 * timeout, with an optional SSL context.
 */
package arc.network.transport;

import app.upload.Connection;

import java.io.IOException;
import java.net.InetAddress;

import javax.net.ssl.SSLContext;

public interface TransportLayer {

    Connection connect(InetAddress remoteAddress, int remotePort,
            InetAddress localAddress, int localPort, boolean secure,
            SSLContext sslContext, long timeout) throws ExConnect, IOException;
    
    /**
     * This overload adds remote and local host names and a mechanism string, and takes two local
     * port arguments, localPort and localPortNumber.
     */
    Connection connect(InetAddress remoteAddress, int remotePort,
            String remoteHostName,int localPort, InetAddress localAddress, 
            int localPortNumber, String localHostName, String mechanism, boolean secure,
            SSLContext sslContext, long timeout) throws ExConnect, IOException;
}
