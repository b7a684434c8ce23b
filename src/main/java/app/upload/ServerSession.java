/*
 * Manages one logon session against a server taken from ServerCache for the sharing token's
 * transport, host and port. logon sends system.logon with the token payload and optional password,
 * then stores the returned session id. execute runs each ServerCall on a new connection that
 * resumes that id, logs on again when the server reports the session invalid, and treats I/O,
 * connect and parse errors as a disconnect. A disconnect starts a timer that pings every five
 * seconds, and the next successful call or ping marks the session connected and cancels the timer.
 * Threads needing a session block in waitForSessionId until doLogon or reconnect stores an id and
 * calls notifyAll.
 */
package app.upload;

import arc.exception.AbortedException;
import arc.mf.client.RemoteServer;
import arc.mf.client.ServerClient;
import arc.mf.client.ServerClient.ExAuthenticationFailure;
import arc.mf.client.ServerClient.ExAuthenticationFailureAttemptsRemain;
import arc.mf.client.ServerClient.ExAuthenticationFailureLocked;
import arc.mf.client.ServerClient.ExAuthenticationFailureMultiFactorEnrolRequired;
import arc.mf.client.ServerClient.ExAuthenticationFailureZeroAttemptsRemain;
import arc.mf.client.ServerClient.ExAuthenticationPasswordExpired;
import arc.mf.client.ServerClient.ExIO;
import arc.mf.client.ServerClient.ExLoginIdentityFailure;
import arc.mf.client.ServerClient.ExNoLicence;
import arc.mf.client.ServerClient.ExNotAuthorized;
import arc.mf.client.ServerClient.ExNotConnected;
import arc.mf.client.ServerClient.ExOutputMismatch;
import arc.mf.client.ServerClient.ExServer;
import arc.mf.client.ServerClient.ExSessionInvalid;
import arc.xml.XmlDoc;

import java.io.IOException;
import java.net.SocketException;
import java.util.Collection;
import java.util.Iterator;

public class ServerSession {
    private SharingToken config;
    /**
     * Copied from the config payload at each logon and sent as the shareable token argument.
     */
    private String token;
    /**
     * May be null, in which case no password argument is sent.
     */
    private String password;
    private RemoteServer server;
    /**
     * Null until a logon succeeds and set back to null by logoff; waitForSessionId blocks while it
     * is null.
     */
    private String sessionId;
    /**
     * Written only by reconnect, after a successful logon.
     */
    private long lastPingTime = Long.MIN_VALUE;
    /**
     * Starts false. markConnected and onDisconnected act only when it changes, so listeners and
     * the timer are touched once per transition.
     */
    private boolean connected;
    /**
     * May be null; each loop over it is guarded by CollectionUtils.isNotEmpty.
     */
    private Collection listeners;
    /**
     * Non-null only between onDisconnected and the next markConnected.
     */
    private java.util.Timer keepAliveTimer;
    private Placeholder placeholder = null;

    public ServerSession(SharingToken config) {
        this.config = config;
    }

    public SharingToken getConfig() {
        return this.config;
    }

    public String getPassword() {
        return this.password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public synchronized boolean hasServer() {
        return this.server != null;
    }

    private synchronized void createServer() {
        // The cached server is fetched only when none is held, so later logons reuse it until
        // disconnect clears the field.
        if (this.server == null) {
            this.server = ServerCache.getServer(this.config.getTransport(), this.config.getHost(), this.config.getPort());
        }

    }

    public synchronized void disconnect() {
        if (this.server != null) {
            try {
                // Errors from discarding are ignored so the field is always cleared; after that,
                // execute returns null until the next logon.
                this.server.discard();
            } catch (Throwable e) {
            }

            this.server = null;
        }

    }

    public synchronized boolean logon(String password, ConnectionCallback callback) {
        try {
            // Any logoff error, including one from a session that is already gone, is ignored so
            // the new logon always goes ahead.
            this.logoff();
        } catch (Throwable e) {
        }

        // Token and password must be stored before doLogon, which reads them from the fields.
        this.token = this.config.getPayload();
        this.password = password;
        this.createServer();
        return this.doLogon(callback);
    }

    /**
     * Opens a connection, logs on and stores the session id, reporting any failure through the
     * callback. It returns true only when logon and the success steps both complete. reconnect
     * passes a null callback, so failures are silent there.
     */
    private synchronized boolean doLogon(ConnectionCallback callback) {
        boolean loggedOn = false;

        try {
            ServerConnection connection = this.server.createConnection();

            try {
                SettingsWriter args = new SettingsWriter();
                // The token goes in as a token element with a type attribute of asset.shareable.
                args.add("token", new String[]{"type", "asset.shareable"}, this.token);
                if (this.password != null) {
                    args.add("password", this.password);
                }

                XmlElement reply = connection.executeServiceArgs("system.logon", args.document());
                this.sessionId = reply.getValue("session");
                // Threads waiting in waitForSessionId are woken here, but they resume only once
                // the caller releases the session's monitor.
                this.notifyAll();
                connection.resumeSession(this.sessionId);
                loggedOn = true;
            } finally {
                // The connection is closed whether or not logon succeeded.
                connection.close();
            }
        } catch (ServerClient.ExAuthenticationFailure e) {
            if (callback != null) {
                callback.onFailure("Authentication failure", (Throwable)null);
            }
        } catch (ServerClient.ExAuthenticationFailureAttemptsRemain e) {
            if (callback != null) {
                // For example, two remaining attempts produce "Authentication failure - 2
                // attempt(s) remain".
                callback.onFailure("Authentication failure - " + e.getAttempts() + " attempt(s) remain", (Throwable)null);
            }
        } catch (ServerClient.ExAuthenticationFailureZeroAttemptsRemain e) {
            if (callback != null) {
                callback.onFailure("Authentication failure - account locked", (Throwable)null);
            }
        } catch (ServerClient.ExAuthenticationFailureLocked e) {
            if (callback != null) {
                callback.onFailure("Account locked", (Throwable)null);
            }
        } catch (ServerClient.ExAuthenticationPasswordExpired e) {
            if (callback != null) {
                callback.onFailure("Password expired", (Throwable)null);
            }
        } catch (RemoteServer.ExConnect e) {
            if (callback != null) {
                callback.onException(e);
            }
        } catch (Throwable e) {
            if (callback != null) {
                callback.onFailure("Cannot logon", e);
            }
        }

        try {
            if (!loggedOn) {
                return false;
            }

            // onSuccess runs before markConnected, so the caller hears of success before session
            // listeners are notified.
            if (callback != null) {
                callback.onSuccess();
            }

            this.markConnected();
            return true;
        } catch (Throwable e) {
            // A throw from onSuccess or markConnected returns false, although the session id has
            // already been stored.
            callback.onFailure("Post connection failure", e);
            return false;
        }
    }

    public boolean ping(PingCallback callback) {
        if (this.waitForSessionId() == null) {
            callback.onUnreachable("Not connected", (Throwable)null);
            return false;
        } else {
            try {
                // A successful ping marks the session connected, which cancels any keep-alive
                // timer. A failed ping is only reported through the callback and does not mark a
                // disconnect.
                this.newRequest("server.ping").execute();
                if (callback != null) {
                    callback.onReachable();
                }

                this.markConnected();
                return true;
            } catch (Throwable e) {
                if (callback != null) {
                    callback.onUnreachable("Server is unreachable", e);
                }
                return false;
            }
        }
    }

    public ServerCall newRequest(String service) {
        // Each request is bound to this session, which ServerSession.execute serves.
        return new ServerCall(this, service);
    }

    /**
     * Holds the monitor, releasing it in wait(); in this class doLogon and reconnect call notifyAll,
     * and interrupts are swallowed, so waiting continues.
     */
    synchronized String waitForSessionId() {
        while(this.sessionId == null) {
            try {
                this.wait();
            } catch (Throwable e) {
            }
        }

        return this.sessionId;
    }

    // Retries the logon every second until it succeeds, then wakes threads waiting for a session.
    private synchronized void reconnect() {
        // Listeners are called with onOpen before the first attempt.
        this.fireConnecting();
        boolean retry = true;

        try {
            while(retry) {
                // Because the method holds the monitor for the whole loop, other synchronized
                // methods, including waitForSessionId, stay blocked until a logon succeeds.
                if (this.doLogon((ConnectionCallback)null)) {
                    this.lastPingTime = Clock.millis();
                    return;
                }

                try {
                    // One-second pause between attempts; interrupts are ignored and the loop
                    // continues.
                    Thread.sleep(1000L);
                } catch (Throwable e) {
                }
            }
        } finally {
            // Waiters are woken in every case, including when an unchecked exception leaves the
            // loop.
            this.notifyAll();
        }

    }

    // Runs the call, logging on again and retrying when the session has become invalid.
    protected XmlElement execute(ServerCall call, CallOptions options) throws ServerClient.ExAuthenticationFailure, ServerClient.ExAuthenticationFailureAttemptsRemain, ServerClient.ExAuthenticationFailureLocked, ServerClient.ExAuthenticationFailureMultiFactorEnrolRequired, ServerClient.ExAuthenticationFailureZeroAttemptsRemain, ServerClient.ExAuthenticationPasswordExpired, ServerClient.ExLoginIdentityFailure, ServerClient.ExNoLicence, ServerClient.ExNotAuthorized, ServerClient.ExNotConnected, ServerClient.ExOutputMismatch, ServerClient.ExServer {
        // With no server, before logon or after disconnect, nothing is sent and null is returned.
        if (this.server == null) {
            return null;
        } else {
            boolean retry = true;

            while (true) {
                if (!retry) {
                    return null;
                }

                try {
                    // Only a session-invalid error sets retry again. Any other handled failure
                    // falls through to the loop top and returns null. For example: the first
                    // attempt throws ExSessionInvalid, reconnect logs on, and a second attempt
                    // runs; if that one throws ExIO, handleFailure runs and the method returns
                    // null.
                    retry = false;
                    ServerConnection connection = this.server.createConnection();

                    try {
                        // Blocks until a session id exists, so a call made while reconnect is
                        // running waits for it.
                        connection.resumeSession(this.waitForSessionId());
                        if (options != null) {
                            // The options act as the connection's monitor only for this call and
                            // are cleared afterwards.
                            connection.setMonitor(options);
                        }

                        try {
                            XmlElement reply = call.invoke(connection);
                            // Any successful reply marks the session connected again, cancelling
                            // the keep-alive timer.
                            this.markConnected();
                            return reply;
                        } finally {
                            if (options != null) {
                                connection.setMonitor((CallOptions) null);
                            }

                        }
                    } finally {
                        // The connection is dropped unless the call reports itself closed.
                        if (!call.isClosed()) {
                            connection.disconnect(false);
                        }

                    }
                } catch (ServerClient.ExSessionInvalid e) {
                    this.reconnect();
                    retry = true;
                } catch (AbortedException e) {
                    // Aborts are passed straight to the caller, without marking a disconnect.
                    throw e;
                } catch (ServerClient.ExIO e) {
                    this.handleFailure(e, call, true);
                } catch (RemoteServer.ExConnect e) {
                    this.handleFailure(e, call, true);
                } catch (SocketException e) {
                    this.handleFailure(e, call, true);
                } catch (XmlDoc.ExParseError e) {
                    this.handleFailure(e, call, true);
                } catch (IOException e) {
                    this.handleFailure(e, call, true);
                } catch (Throwable e) {
                    // Other errors go to the call first. If notifyError returns false the error is
                    // rethrown, otherwise the method returns null.
                    if (!call.notifyError(e)) {
                        throw e;
                    }
                }
            }
        }
    }

    private void handleFailure(Throwable error, ServerCall call, boolean log) {
        // Marking the disconnect first starts the keep-alive pings before the call is told of the
        // error. The error is logged only when the call does not take it and log is true, which
        // every shown caller passes.
        this.onDisconnected();
        if (!call.notifyError(error) && log) {
            ErrorLog.log(error);
        }

    }

    public String getServerUrl() {
        return (this.server.isEncrypted() ? "https" : "http") + "://" + this.server.getHost() + ":" + this.server.getPort();
    }

    public boolean isConnected() {
        return this.connected;
    }

    // Starts pinging the server every five seconds until it is reachable again.
    synchronized void onDisconnected() {
        // Only the change from connected to disconnected starts a timer, so repeated failures do
        // not stack timers. The first ping runs at once on the timer's thread.
        if (this.connected) {
            this.connected = false;
            this.fireDisconnected();
            this.keepAliveTimer = new java.util.Timer();
            this.keepAliveTimer.scheduleAtFixedRate(new KeepAliveTask(this), 0L, 5000L);
        }

    }

    private void fireConnecting() {
        if (CollectionUtils.isNotEmpty(this.listeners)) {
            Iterator iterator = this.listeners.iterator();

            while(iterator.hasNext()) {
                SessionListener listener = (SessionListener)iterator.next();
                // Each listener receives onOpen with this session.
                listener.onOpen(this);
            }
        }

    }

    private void fireDisconnected() {
        if (CollectionUtils.isNotEmpty(this.listeners)) {
            Iterator iterator = this.listeners.iterator();

            while(iterator.hasNext()) {
                SessionListener listener = (SessionListener)iterator.next();
                listener.onOpen(this);
            }
        }

    }

    synchronized void markConnected() {
        // Only the change from disconnected to connected cancels the timer and calls onClose on
        // each listener.
        if (!this.connected) {
            this.connected = true;
            if (this.keepAliveTimer != null) {
                this.keepAliveTimer.cancel();
                this.keepAliveTimer = null;
            }

            if (CollectionUtils.isNotEmpty(this.listeners)) {
                Iterator iterator = this.listeners.iterator();

                while(iterator.hasNext()) {
                    SessionListener listener = (SessionListener)iterator.next();
                    listener.onClose(this);
                }
            }
        }

    }

    public String getHost() {
        return this.config.getHost();
    }

    private synchronized void logoff() throws ServerClient.ExAuthenticationFailure, ServerClient.ExAuthenticationFailureAttemptsRemain, ServerClient.ExAuthenticationFailureLocked, ServerClient.ExAuthenticationFailureMultiFactorEnrolRequired, ServerClient.ExAuthenticationFailureZeroAttemptsRemain, ServerClient.ExAuthenticationPasswordExpired, ServerClient.ExLoginIdentityFailure, ServerClient.ExNoLicence, ServerClient.ExNotAuthorized, ServerClient.ExNotConnected, ServerClient.ExOutputMismatch, ServerClient.ExServer, ServerClient.ExSessionInvalid, IOException {
        if (this.server != null) {
            try {
                ServerConnection connection = this.server.createConnection();
                try {
                    // Sends system.logoff on the stored session and closes the connection
                    // afterwards.
                    connection.resumeSession(this.sessionId);
                    connection.executeService("system.logoff");
                } finally {
                    connection.close();
                }
            } finally {
                // The id and connected flag are cleared even when logoff fails, so
                // waitForSessionId blocks again until the next logon.
                this.connected = false;
                this.sessionId = null;
            }
        }

    }
}
