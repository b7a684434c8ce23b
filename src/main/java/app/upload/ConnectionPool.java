/*
 * Keeps idle server connections on a stack for reuse. acquire pops one, or wraps a newly created
 * connection in a PooledConnection, and release pushes a still-available connection back. Every
 * connection handed out is given the pool's current identity, so setIdentity only affects later
 * acquisitions. The methods that read or change pool state synchronize on the pool.
 */
package app.upload;

import arc.mf.client.ServerClient;

import java.io.IOException;
import java.util.Stack;

public class ConnectionPool {

    public ConnectionPool(ServerClient client, Identity credentials) {
        this.client = client;
        this.identity = credentials;
        this.pool = new Stack();
    }

    public synchronized void setIdentity(Identity credentials) {
        identity = credentials;
    }

    public ServerClient getClient() {
        return client;
    }

    /**
     * Fetch a connection from the pool.
     */
    public synchronized ServerConnection acquire() throws IOException {
        ServerConnection cl;
        // An empty stack means no idle connection, so a new one is created; nothing limits how
        // many are created.
        if (pool.isEmpty()) {
            ServerConnection se = client.createConnection();
            cl = new PooledConnection(this, se);

        } else {
            cl = (ServerConnection) pool.pop();
        }

        // set credentials
        cl.setCredentials(identity);

        return cl;
    }

    /**
     * Release all of the connections
     */
    public synchronized void closeAll() throws IOException {
        // Only idle connections on the stack are closed here, because acquired connections are not
        // tracked. The cast relies on every pushed entry being a PooledConnection.
        while (!pool.isEmpty()) {
            PooledConnection pc = (PooledConnection) pool.pop();
            // Close the underlying connection
            pc.getRequestWriter().onDisconnect(true, true);
        }
    }

    private boolean isPooled(ServerConnection connection) {
        // Uses identity (==) rather than equals, so pushing the same object a second time is
        // caught.
        for (ServerConnection pooled : (Stack<ServerConnection>) pool) {
            if (connection == pooled) {
                return true;
            }
        }
        return false;
    }

    /**
     * Return a connection to the pool.
     */
    final synchronized void release(ServerConnection connection) {
        // A connection that is no longer available is dropped instead of pooled, and later demand
        // is met by acquire creating new ones.
        if (connection.isAvailable()) {
            if (isPooled(connection)) {
                // something is badly wrong here
                throw new AssertionError(
                        "Attempted to release a pooled client connection more than once");
            }

            pool.push(connection);
        }
    }

    private ServerClient client;
    private Identity identity;
    private Stack pool;
}
