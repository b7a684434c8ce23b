/*
 * Wraps a real connection taken from ConnectionPool and forwards send, receive and connect calls
 * to it through getRequestWriter. getRequestWriter fails once the wrapped connection has been
 * cleared. onDisconnect decides what happens to the wrapper. On an opening disconnect the inner
 * connection is disconnected as well, and it is cleared when canAcquire is set. Otherwise a
 * still-available wrapper is handed back to the pool.
 */
package app.upload;

import arc.message.DimeRecord;
import arc.mf.client.ServerClient;

import java.io.IOException;
import java.net.SocketException;

import lombok.SneakyThrows;

/**
 * Wraps a connection so it can be returned to the pool.
 */
public class PooledConnection extends ServerConnection {

    public PooledConnection(ConnectionPool parent, ServerConnection se) {
        // The wrapper takes the pool's client for its base class, while the actual traffic goes to
        // the wrapped connection.
        super(parent.getClient());
        this.owner = parent;
        this.connection = se;
    }

    @SneakyThrows
    public synchronized ServerConnection getRequestWriter() {
        // Every delegating method passes through here, so after pingIfIdle has cleared the field
        // each of them throws instead of reaching a dropped connection.
        if (connection == null) {
            throw new Exception("Connection has been discarded");
        }

        return connection;
    }

    @Override
    protected DimeRecordSource receive(int id)
            throws ServerClient.ExReceiveTimeout, ServerClient.ExRetry,
            SocketException {
        return getRequestWriter().receive(id);
    }

    @Override
    protected void send(DimeMessage request, TransferMonitor options)
            throws DimeRecord.ExInvalidDIMEFormat,
            ServerClient.ExRetry, IOException {
        getRequestWriter().send(request, options);
    }

    @Override
    protected boolean handleOverlaid(Packet packet) {
        return getRequestWriter().handleOverlaid(packet);
    }

    @Override
    protected void onConnect(ServerConnection other, boolean reintialize)
            throws ServerClient.ExAuthenticationFailure,
            ServerClient.ExAuthenticationFailureAttemptsRemain,
            ServerClient.ExAuthenticationFailureLocked,
            ServerClient.ExAuthenticationFailureMultiFactorEnrolRequired,
            ServerClient.ExAuthenticationFailureZeroAttemptsRemain,
            ServerClient.ExAuthenticationPasswordExpired,
            ServerClient.ExLoginIdentityFailure,
            ServerClient.ExNoLicence,
            ServerClient.ExNotAuthorized,
            ServerClient.ExNotConnected,
            ServerClient.ExOutputMismatch,
            ServerClient.ExServer,
            ServerClient.ExSessionInvalid, IOException {
        // The other argument is not forwarded; the inner connection is given this wrapper as the
        // connection being set up.
        getRequestWriter().onConnect(this, reintialize);
    }

    private synchronized void pingIfIdle() {
        this.connection = null;
    }

    @Override
    protected void onDisconnect(boolean isOpening, boolean canAcquire)
            throws IOException {
        super.onDisconnect(isOpening, canAcquire);

        if (isOpening) {
            // The inner connection may already have been cleared by an earlier opening disconnect.
            if (connection != null) {
                connection.onDisconnect(true, canAcquire);
            }

            if (canAcquire) {
                // After the field is cleared this wrapper cannot be used again, and later calls
                // fail in getRequestWriter.
                pingIfIdle();
            }
        } else {
            if (connection != null) {
                // Release
                if (connection.isAvailable()) {
                    // The wrapper is released rather than the inner connection, so the pool only
                    // ever holds and hands out wrappers.
                    owner.release(this);
                }
            }
        }
    }

    @Override
    public String getAuthSuffix() {
        // Goes through getRequestWriter like the other delegating methods.
        return getRequestWriter().getAuthSuffix();
    }

    private ConnectionPool owner;
    private ServerConnection connection;
}
