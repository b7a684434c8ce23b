package app.upload;

import arc.exception.AbortedException;
import arc.identity.LoginIdentity;
import arc.message.DimeRecord;
import arc.mf.client.ServerClient;
import arc.xml.XmlDoc;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.SocketException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.GZIPInputStream;

import lombok.SneakyThrows;

public abstract class ServerConnection {

    private static final Locale DEFAULT_LOCALE = Locale.US;

	private ServerClient client;
	private String sessionToken;
	private long sessionId;
	/**
	 * Session and network wait timeouts are in milliseconds, with -1 meaning "not set".
	 */
	private int sessionTimeout = -1;
	private int networkWaitTimeout = -1;
	/**
	 * -1 means no reference time yet. The first idle check only records the time.
	 */
	private long lastPingTime = -1;
	private List listeners = null;

    // lock for synchronizing session token etc
	private Object sessionLock = new Object();

	private Identity credentials;
	/**
	 * Shared by all connections and replaced by each successful logon.
	 */
	private static Locale locale;

    private TransferMonitor monitor;
	private int pendingCount;
	private boolean reconnecting = false;
	private SettingsWriter requestWriter;
	private AuthDetails authDetails;

	public ServerConnection(ServerClient parent) {
		client = parent;
		sessionToken = null;
		monitor = null;
		pendingCount = 0;
	}

	public int getTimeout() {
		return timeout;
	}

	public long getIdleLimit() {
		return idleLimit;
	}

	public void setMonitor(TransferMonitor monitor) {
		this.monitor = monitor;
	}

    /**
     * Disconnects from the server (only closes the connection - does not issue a service to log out etc)
     */
    public void close() throws IOException {
        // Closes with close=true. No logout service is issued.
        disconnect(true);
    }

    /**
     * Disconnects from the server.
     */
    public void disconnect(boolean close) throws IOException {
        // The pooled request writer is disposed of before the subclass hook runs.
        releaseRequestWriter();
        onDisconnect(close, false);
    }

    /**
     * Is the connection open?
     */
    public synchronized boolean isConnected() {
        return connected;
    }

    /**
     * Apply identity.
     * @param identity The identity
     */
    public void setCredentials(Identity identity) {
        credentials = identity;
    }

    /**
     * Log in.
     * @param domain The authentication domain
     * @param user The user name
     * @param password The password
     * @return The session ID
     */
    public String logon(String domain, String user, String password){
        return logonWithDetails(null, domain, user, password);
    }

    /**
     * Logon to a server with a specified client application name
     * @param app Unique ID for the client application
     * @param domain The authentication domain
     * @param user The user name
     * @param password The password
     * @return The session ID
     */
    public String logonWithDetails(String app, String domain, String user, String password){
        return establishSession(null, new AuthDetails(app, domain, user, password));
    }

    /**
     * Fetches the minimum kept-alive timeout
     */
    public int getMinTimeout() {

        // Both timeouts are in milliseconds, with -1 meaning "not set". If both are -1 the result
        // is -1, and pingIfIdle treats that as "never ping".
        int minTimeout;
        if(sessionTimeout == -1){

            // No session timeout. Return network wait timeout, if set
            minTimeout = networkWaitTimeout;
        }
        else if(networkWaitTimeout == -1){

            // No network wait timeout. Return session timeout
            minTimeout = sessionTimeout;
        }
        else{

            // Both timeouts available. Return the lesser of the two
            minTimeout = Math.min(sessionTimeout, networkWaitTimeout);
        }
        return minTimeout;
    }

    /**
     * Find and resume a session for the specified token.
     */
    public synchronized void resumeSession(String token){
        establishSession(token, null);
    }

    /**
     * Clones the connection.
     * @param useToken If true and we are using session authentication then apply the existing token, otherwise, generate a new token.
     * @return The cloned connection
     */
    public ServerConnection duplicate(boolean useToken) throws ServerClient.ExNotConnected, IOException {

    	// If we are token auth., copy the token.
		if(credentials != null){
			ServerConnection c = client.createConnection();
			c.setCredentials(credentials);
			c.setMonitor(monitor);
			return c;
		}
		else{

			// Grab the session token
			String token;
			AuthDetails auth;
			synchronized(sessionLock){
				if(sessionToken == null){
					throw new ServerClient.ExNotConnected();
				}
                token = useToken ? sessionToken : null;
				// The auth details are copied under the lock so the clone does not share a mutable
				// instance with this connection.
				auth = authDetails == null ? null : new AuthDetails(authDetails);
			}

			ServerConnection c = client.createConnection();
			// A clone that fails to establish its session is closed before the error propagates,
			// so it never leaks an open connection.
			try{
				c.establishSession(token, auth);
			}
			catch(Throwable e){
				c.close();
				throw e;
			}

			c.setMonitor(monitor);
			c.sessionTimeout = sessionTimeout;
			c.networkWaitTimeout  = networkWaitTimeout;
			return c;
		}
	}

    /**
     * Execute a service.
     * @param service The service name
     * @return The reply message
     */
    public XmlElement executeService(String service) throws ServerClient.ExAuthenticationFailure, ServerClient.ExAuthenticationFailureAttemptsRemain, ServerClient.ExAuthenticationFailureLocked, ServerClient.ExAuthenticationFailureMultiFactorEnrolRequired, ServerClient.ExAuthenticationFailureZeroAttemptsRemain, ServerClient.ExAuthenticationPasswordExpired, ServerClient.ExLoginIdentityFailure, ServerClient.ExNoLicence, ServerClient.ExNotAuthorized, ServerClient.ExNotConnected, ServerClient.ExOutputMismatch, ServerClient.ExServer, ServerClient.ExSessionInvalid, IOException {
        return executeServiceInput(service, (String)null, (ContentItem)null, (OutputTarget)null);

    }

    /**
     * Execute a service.
     * @param service The service name
     * @param args The XML argument list
     * @return The reply message
     */
    public XmlElement executeServiceArgs(String service, String args) throws ServerClient.ExAuthenticationFailure, ServerClient.ExAuthenticationFailureAttemptsRemain, ServerClient.ExAuthenticationFailureLocked, ServerClient.ExAuthenticationFailureMultiFactorEnrolRequired, ServerClient.ExAuthenticationFailureZeroAttemptsRemain, ServerClient.ExAuthenticationPasswordExpired, ServerClient.ExLoginIdentityFailure, ServerClient.ExNoLicence, ServerClient.ExNotAuthorized, ServerClient.ExNotConnected, ServerClient.ExOutputMismatch, ServerClient.ExServer, ServerClient.ExSessionInvalid, IOException {
        return executeServiceInput(service, args, (ContentItem)null, (OutputTarget)null);

    }

    /**
     * Execute a service.
     * @param service The service name
     * @param args The XML argument list
     * @param content Metadata about input to the service
     * @param output Results handler, or null if there are no outputs expected from the method
     * @return The reply message
     */
    public XmlElement executeServiceInput(String service, String args, ContentItem content, OutputTarget output) throws ServerClient.ExAuthenticationFailure, ServerClient.ExAuthenticationFailureAttemptsRemain, ServerClient.ExAuthenticationFailureLocked, ServerClient.ExAuthenticationFailureMultiFactorEnrolRequired, ServerClient.ExAuthenticationFailureZeroAttemptsRemain, ServerClient.ExAuthenticationPasswordExpired, ServerClient.ExLoginIdentityFailure, ServerClient.ExNoLicence, ServerClient.ExNotAuthorized, ServerClient.ExNotConnected, ServerClient.ExOutputMismatch, ServerClient.ExServer, ServerClient.ExSessionInvalid, IOException {
        return executeServiceTarget(null, service, args, content, output);
    }

	/**
	 * Execute a service.
	 * @param target The target
	 * @param service The service name
	 * @param args The XML argument list
	 * @param content Metadata about input to the service
	 * @param output Results handler, or null if there are no outputs expected from the method
	 * @return The reply message
	 */
	public XmlElement executeServiceTarget(NamedIndex target, String service, String args, ContentItem content, OutputTarget output) throws ServerClient.ExAuthenticationFailure, ServerClient.ExAuthenticationFailureAttemptsRemain, ServerClient.ExAuthenticationFailureLocked, ServerClient.ExAuthenticationFailureMultiFactorEnrolRequired, ServerClient.ExAuthenticationFailureZeroAttemptsRemain, ServerClient.ExAuthenticationPasswordExpired, ServerClient.ExLoginIdentityFailure, ServerClient.ExNoLicence, ServerClient.ExNotAuthorized, ServerClient.ExNotConnected, ServerClient.ExOutputMismatch, ServerClient.ExServer, ServerClient.ExSessionInvalid, IOException {
		return executeServiceTargetOptions(target, service, args, content, output, (ConnectionSettings)null);
	}

	/**
	 * Execute a service.
	 * @param target The target
	 * @param service The service name
	 * @param args The XML argument list
	 * @param content Metadata about input to the service
	 * @param output Results handler, or null if there are no outputs expected from the method
	 * @param options The call options
	 * @return The reply message
	 */
	public XmlElement executeServiceTargetOptions(NamedIndex target, String service, String args, ContentItem content, OutputTarget output, ConnectionSettings options) throws ServerClient.ExAuthenticationFailure, ServerClient.ExAuthenticationFailureAttemptsRemain, ServerClient.ExAuthenticationFailureLocked, ServerClient.ExAuthenticationFailureMultiFactorEnrolRequired, ServerClient.ExAuthenticationFailureZeroAttemptsRemain, ServerClient.ExAuthenticationPasswordExpired, ServerClient.ExLoginIdentityFailure, ServerClient.ExNoLicence, ServerClient.ExNotAuthorized, ServerClient.ExNotConnected, ServerClient.ExOutputMismatch, ServerClient.ExServer, ServerClient.ExSessionInvalid, IOException {
		List connections;
		if(content == null){
			connections = null;
		}
		else{
			// A single input is wrapped in a one-element list. No input becomes a null list, which
			// skips the ticket path.
			connections = new ArrayList(1);
			connections.add(content);
		}

		return executeServiceList(target, service, args, connections, output, options);
	}

	/**
	 * Execute a service.
	 * @param target The target
	 * @param service The service name
	 * @param args The XML argument list
	 * @param content Array of descriptions of the DIME attachments for the input XML portions of the request.  Null, if there are no inputs to the request (also, 'null' if the inputs are just data connections)
	 * @param output Sink for any DIME data streams returned in the reply
	 * @param reuseReply Optional object to be filled out and returned as the reply to the request.  A suitably constructed reply should already be pre-populated into this object.
	 * @param options The call options, or null for no options
	 * @param extraOps The call listener, or null if no listener is required
	 * @return The reply message
	 */
	public synchronized XmlElement executeServiceFull(NamedIndex target, String service, String args, List content, OutputTarget output, XmlElement reuseReply, ConnectionSettings options, CallListener extraOps) throws ServerClient.ExAuthenticationFailure, ServerClient.ExAuthenticationFailureAttemptsRemain, ServerClient.ExAuthenticationFailureLocked, ServerClient.ExAuthenticationFailureMultiFactorEnrolRequired, ServerClient.ExAuthenticationFailureZeroAttemptsRemain, ServerClient.ExAuthenticationPasswordExpired, ServerClient.ExLoginIdentityFailure, ServerClient.ExNoLicence, ServerClient.ExNotAuthorized, ServerClient.ExNotConnected, ServerClient.ExOutputMismatch, ServerClient.ExServer, ServerClient.ExSessionInvalid, IOException {

		// Verify we're currently connected, allowed exception if we're token authenticating and logging on
		if(sessionToken == null && credentials == null && !ServerClient.servicesWithoutSession().contains(service)){
			throw new ServerClient.ExNotConnected();
		}

		// When inputs have server tickets, the call is routed through "service.execute" and its
		// nested response is returned instead of running the service directly.
		XmlElement result = executeServiceTickets(target, service, args, content, output, options, extraOps);
		if(result != null){
			return result;
		}

		return executeServiceCore(target, service, args, content, null, output, reuseReply, options, extraOps);
	}

	/**
	 * Execute a service.
	 * @param target The target
	 * @param service The service name
	 * @param args The XML argument list
	 * @param content Array of descriptions of the DIME attachments for the input XML portions of the request.  Null, if there are no inputs to the request (also, 'null' if the inputs are just data connections)
	 * @param output Sink for any DIME data streams returned in the reply
	 * @param options The call options, or null for no options
	 * @param extraOps The call listener, or null if no listener is required
	 * @return The reply message
	 */
	public synchronized XmlElement executeServiceListListener(NamedIndex target, String service, String args, List content, OutputTarget output, ConnectionSettings options, CallListener extraOps) throws ServerClient.ExAuthenticationFailure, ServerClient.ExAuthenticationFailureAttemptsRemain, ServerClient.ExAuthenticationFailureLocked, ServerClient.ExAuthenticationFailureMultiFactorEnrolRequired, ServerClient.ExAuthenticationFailureZeroAttemptsRemain, ServerClient.ExAuthenticationPasswordExpired, ServerClient.ExLoginIdentityFailure, ServerClient.ExNoLicence, ServerClient.ExNotAuthorized, ServerClient.ExNotConnected, ServerClient.ExOutputMismatch, ServerClient.ExServer, ServerClient.ExSessionInvalid, IOException {

		// Verify we're currently connected, allowed exception if we're token authenticating and logging on
		if(sessionToken == null && credentials == null && !ServerClient.servicesWithoutSession().contains(service)){
			throw new ServerClient.ExNotConnected();
		}

		XmlElement result = executeServiceTickets(target, service, args, content, output, options, extraOps);
		if(result != null){
			return result;
		}

		return executeServiceCore(target, service, args, content, null, output, null, options, extraOps);
	}

	/**
	 * Execute a service.
	 * @param target The target
	 * @param service The service name
	 * @param args The XML argument list
	 * @param content Array of descriptions of the DIME attachments for the input XML portions of the request.  Null, if there are no inputs to the request (also, 'null' if the inputs are just data connections)
	 * @param output Sink for any DIME data streams returned in the reply
	 * @param options The call options, or null for no options
	 * @return The reply message
	 */
	public synchronized XmlElement executeServiceList(NamedIndex target, String service, String args, List content, OutputTarget output, ConnectionSettings options) throws ServerClient.ExAuthenticationFailure, ServerClient.ExAuthenticationFailureAttemptsRemain, ServerClient.ExAuthenticationFailureLocked, ServerClient.ExAuthenticationFailureMultiFactorEnrolRequired, ServerClient.ExAuthenticationFailureZeroAttemptsRemain, ServerClient.ExAuthenticationPasswordExpired, ServerClient.ExLoginIdentityFailure, ServerClient.ExNoLicence, ServerClient.ExNotAuthorized, ServerClient.ExNotConnected, ServerClient.ExOutputMismatch, ServerClient.ExServer, ServerClient.ExSessionInvalid, IOException {
        return executeServiceListListener(target, service, args, content, output, options, null);
    }

	/**
	 * Shortcut version of executeServiceCore without a reply object or call listener.
	 */
	private synchronized XmlElement executeServiceRouted(NamedIndex target, String service, String args, List content, Packet overlaid, OutputTarget output, ConnectionSettings options) throws ServerClient.ExAuthenticationFailure, ServerClient.ExAuthenticationFailureAttemptsRemain, ServerClient.ExAuthenticationFailureLocked, ServerClient.ExAuthenticationFailureMultiFactorEnrolRequired, ServerClient.ExAuthenticationFailureZeroAttemptsRemain, ServerClient.ExAuthenticationPasswordExpired, ServerClient.ExLoginIdentityFailure, ServerClient.ExNoLicence, ServerClient.ExNotAuthorized, ServerClient.ExNotConnected, ServerClient.ExOutputMismatch, ServerClient.ExServer, ServerClient.ExSessionInvalid, IOException {
		return executeServiceCore(target, service, args, content, overlaid, output, null, options, null);
	}

	/**
	 * Core implementation that executes a service, allowing the output to be filled into the specified result object.
	 * @param target The target
	 * @param service The service name
	 * @param args The XML argument list
	 * @param content Array of descriptions of the DIME attachments for the input XML portions of the request.  Null, if there are no inputs to the request (also, 'null' if the inputs are just data connections)
	 * @param overlaid Overlaid protocol message (if any)
	 * @param output Sink for any DIME data streams returned in the reply
	 * @param result The object to be filled out with any sub-replies, or null to use the reply's result
	 * @param options The call options, or null for no options
	 * @param extraOps The call listener, or null if no listener is required
	 * @return The reply message
	 */
	private synchronized XmlElement executeServiceCore(NamedIndex target, String service, String args, List content, Packet overlaid, OutputTarget output, XmlElement result, ConnectionSettings options, CallListener extraOps) throws ServerClient.ExAuthenticationFailure, ServerClient.ExAuthenticationFailureAttemptsRemain, ServerClient.ExAuthenticationFailureLocked, ServerClient.ExAuthenticationFailureMultiFactorEnrolRequired, ServerClient.ExAuthenticationFailureZeroAttemptsRemain, ServerClient.ExAuthenticationPasswordExpired, ServerClient.ExLoginIdentityFailure, ServerClient.ExNoLicence, ServerClient.ExNotAuthorized, ServerClient.ExNotConnected, ServerClient.ExOutputMismatch, ServerClient.ExServer, ServerClient.ExSessionInvalid, IOException {

		SettingsWriter xml = XmlWriterPool.acquire();
		try{

            // If a ping is needed, make it call to server now and then carry on (only on connected)
            boolean autoPinged = false;
            // Logon and ping skip the idle check. A ping issued from pingIfIdle re-enters this
            // method as "server.ping", so the exclusion also prevents endless recursion. For every
            // other service autoPinged is true, so the timestamp update below only runs for logon
            // and ping.
            if(!StringUtil.equal(service, "system.logon") &&
               !StringUtil.equal(service, "server.ping")){

                // Ping, if we need to
                pingIfIdle();
                autoPinged = true;
            }

			// Compose the request
			xml.push("args");
			xml.addXml(args);
			xml.pop();

			int contentMin, contentCount;
			List supportedProtocols;
			if(output == null){
				contentCount = 0;
				contentMin = 0;
				supportedProtocols = null;
			}
			else{

				// Look for protocols we support
				contentMin = output.getThreadCount();
				contentCount = output.getMaxThreads();
				supportedProtocols = client.supportedOutputProtocols();
			}

			// Allow for diagnostic class to log information about the service
			if(ServerClient.diagnosticsEnabled()){
				int inputCount = content == null ? 0 : content.size();
				onServiceCall(service, xml.document(), inputCount, contentMin, contentCount);
			}

            // Get listeners
            TransactionListener transactionListener = options == null ? null : options.getSink();
            ServiceStatusListener statusListener = options == null ? null : options.getStatusListener();
            int checkPeriod = options == null ? 0 : options.getPollInterval();
            ProgressListener progressListener = options == null ? null : options.getProgressListener();

			// Send the request, and fetch the reply
			ServerRequest reply = sendWithRetries(target, service, xml.document(), content, overlaid, contentMin, contentCount, progressListener, transactionListener, statusListener, checkPeriod, supportedProtocols);
			if(reply == null){
                return null;
            }

			try{

				// Fill out the specified result object if there is one
				if(result == null){
					result = reply.params;
				}

				// Parse the reply and update the result object, and process any DIME attachments
				readOutputs(service, reply.reply, reply.items, result, output, contentMin, contentCount, extraOps);

                // If didn't ping earlier, promote last active time
                if(!autoPinged){
                    lastPingTime = Clock.millis();
                }
			}
			catch(Throwable e){
				try{reply.reply.close();}catch(Throwable e2){}
				throw e;
			}

			return result;
		}
		catch(ServerClient.ExServer server){
			// Server error classes are mapped to typed client exceptions. Some are compared by
			// exact name, ignoring case, while others use isOfClass. Unmapped errors are rethrown
			// unchanged.
			if(server.errorClass().equalsIgnoreCase("arc.mf.server.Session$ExSessionInvalid")){
				throw new ServerClient.ExSessionInvalid();
			}
			else if(server.errorClass().equalsIgnoreCase("arc.mf.authentication.Authentication$ExFailure")){
				throw new ServerClient.ExAuthenticationFailure();
			}
			else if(server.errorClass().equalsIgnoreCase("arc.mf.authentication.Authentication$ExPasswordExpired")){
				throw new ServerClient.ExAuthenticationPasswordExpired();
			}
			else if(server.errorClass().equalsIgnoreCase("arc.mf.authentication.Authentication$ExFailureLocked")){
				throw new ServerClient.ExAuthenticationFailureLocked();
			}
			else if(server.errorClass().equalsIgnoreCase("arc.mf.authentication.Authentication$ExFailureAttemptsRemain")){
				int nAttemptsRemaining = parseAttemptsRemaining(server);
				if (nAttemptsRemaining > -1) {
					throw new ServerClient.ExAuthenticationFailureAttemptsRemain(nAttemptsRemaining);
				} else {
					throw new ServerClient.ExAuthenticationFailure();
				}
			}
			else if(server.isOfClass("arc.mf.authentication.Authentication$ExZeroFailureAttemptsRemain")){
				throw new ServerClient.ExAuthenticationFailureZeroAttemptsRemain();
			}
			else if(server.isOfClass("arc.mf.authentication.Authentication$ExFailureMultiFactorEnrolRequired")){
				throw new ServerClient.ExAuthenticationFailureMultiFactorEnrolRequired();
			}
			else if(server.isOfClass("arc.exception.ExNotAuthorized")){
				throw new ServerClient.ExNotAuthorized(server.detail());
			}
			else if(server.isOfClass("arc.mf.server.Actor$ExNotAuthorized")){
				throw new ServerClient.ExNotAuthorized(server.detail());
			}
			else if(server.errorClass().equalsIgnoreCase("arc.mf.licence.Licence$ExNoLicence")){
				throw new ServerClient.ExNoLicence(server.getMessage());
			}
			else if(server.errorClass().equalsIgnoreCase("arc.utils.Task$ExAborted")){
				throw new ServerClient.ExAborted(server.getMessage());
			}
			else if (server.errorClass().equalsIgnoreCase("arc.mf.authentication.Authentication$ExLoginIdentityFailure")) {
				throw new ServerClient.ExLoginIdentityFailure();
			}
			else{
				throw server;
			}
		}
		finally{
			// The pooled writer is returned on every path, including the typed exceptions thrown
			// above.
			XmlWriterPool.release(xml);
		}
	}

	private int parseAttemptsRemaining(ServerClient.ExServer server) {

		// The message ends with "remaining [n]." where n is the number of
		// remaining login attempts.
		int nResult = -1;
		// Example: a message ending "remaining [3]." yields 3. Any single character is accepted
		// after the bracket. No match yields -1, and the caller then raises a plain authentication
		// failure.
		Pattern attemptsRemain = Pattern.compile("^.*remaining \\[(\\d{1,})\\].$");
		Matcher msgMatcher = attemptsRemain.matcher(server.getMessage());
		if (msgMatcher.find()) {
			nResult = Integer.parseInt(msgMatcher.group(1));
		}
		return nResult;
	}

	private XmlElement executeServiceTickets(NamedIndex target, String service, String args, List content, OutputTarget output, ConnectionSettings options, CallListener extraOps) throws ServerClient.ExAuthenticationFailure, ServerClient.ExAuthenticationFailureAttemptsRemain, ServerClient.ExAuthenticationFailureLocked, ServerClient.ExAuthenticationFailureMultiFactorEnrolRequired, ServerClient.ExAuthenticationFailureZeroAttemptsRemain, ServerClient.ExAuthenticationPasswordExpired, ServerClient.ExLoginIdentityFailure, ServerClient.ExNoLicence, ServerClient.ExNotAuthorized, ServerClient.ExNotConnected, ServerClient.ExOutputMismatch, ServerClient.ExServer, ServerClient.ExSessionInvalid, IOException {

		// If there are no inputs then just return control to the normal message stream
		if(ListUtils.isEmptyList(content)){
			return null;
		}

		// Fetch the input tickets, if any
		List tickets = client.inputTickets(this, content, extraOps);
		if(ListUtils.isEmptyList(tickets)){
			return null;
		}

		SettingsWriter xml = XmlWriterPool.acquire();
		try{

			xml.pushElement("service", new String[] { "name", service });
			if(args != null){
				xml.addXml(args);
			}

			xml.pop();
			int index = 0;
			List inputs = null;

			// Encode the input tickets
			for(Iterator it = tickets.iterator(); it.hasNext();){
				SizeBound ticket = (SizeBound)it.next();

				// This is a ticket - if it is not yet valid then data must be sent
				if(ticket.getSize() == 0){

					// Deferred input - send
					if(inputs == null){
						inputs = new ArrayList(content.size());
					}
					inputs.add(content.get(index));
				}

				// Every ticket is listed in the request, including those whose data is sent
				// alongside it.
				xml.add("input-ticket", new String[] { "csum", ticket.hasLimit() ? ticket.getLimit().toString() : null }, ticket.getSize());
				index++;
			}

			// Execute the service
			String xmlString = xml.document();
			XmlElement result = executeServiceRouted(target, "service.execute", xmlString, inputs, null, output, options);
			// The caller gets the "reply/response" element of the wrapper reply, not the wrapper's
			// own result.
			return result.element("reply/response");
		}
		finally{
			XmlWriterPool.release(xml);
		}
	}

	private void pingIfIdle() throws ServerClient.ExAuthenticationFailure, ServerClient.ExAuthenticationFailureAttemptsRemain, ServerClient.ExAuthenticationFailureLocked, ServerClient.ExAuthenticationFailureMultiFactorEnrolRequired, ServerClient.ExAuthenticationFailureZeroAttemptsRemain, ServerClient.ExAuthenticationPasswordExpired, ServerClient.ExLoginIdentityFailure, ServerClient.ExNoLicence, ServerClient.ExNotAuthorized, ServerClient.ExNotConnected, ServerClient.ExOutputMismatch, ServerClient.ExServer, ServerClient.ExSessionInvalid, IOException {

		// Ping at 90% of the timeout, e.g. a limit of 10 seconds means a ping
		// every 9 seconds.
		int minTimeout = getMinTimeout();
		if(minTimeout == -1){

			// No such timeout has been enforced - don't need to do any checks/pings
			return;
		}
		int pingInterval = (int)(0.90 * minTimeout);

		// Cap the ping period at one minute
		if(pingInterval > 60000){
			pingInterval = 60000;
		}

		// Work out whether a ping is needed
		long now = Clock.millis();
		// The reference time is updated on every check. A ping is therefore sent only when the gap
		// since the previous call, not since the previous ping, reaches the interval.
		if(lastPingTime == -1){

			// First check, so set reference time
			lastPingTime = now;
		}
		else if(now - lastPingTime >= pingInterval){

			// Time for a ping - also sets the current time as the reference time
			lastPingTime = now;
			executeServiceInput("server.ping", (String)null, (ContentItem)null, (OutputTarget)null);
		}
		else{

			// No ping needed, but set current time as the reference time
			lastPingTime = now;
		}
	}

	/**
	 * Pings the server
	 * @param interval The data size, or 0 for no data
	 * @return The reply
	 */
	public XmlElement ping(long interval) throws ServerClient.ExAuthenticationFailure, ServerClient.ExAuthenticationFailureAttemptsRemain, ServerClient.ExAuthenticationFailureLocked, ServerClient.ExAuthenticationFailureMultiFactorEnrolRequired, ServerClient.ExAuthenticationFailureZeroAttemptsRemain, ServerClient.ExAuthenticationPasswordExpired, ServerClient.ExLoginIdentityFailure, ServerClient.ExNoLicence, ServerClient.ExNotAuthorized, ServerClient.ExNotConnected, ServerClient.ExOutputMismatch, ServerClient.ExServer, ServerClient.ExSessionInvalid, IOException {
		return pingWithData(interval);
	}

	/**
	 * Pings the server
	 */
	public XmlElement pingWithData(long length) throws ServerClient.ExAuthenticationFailure, ServerClient.ExAuthenticationFailureAttemptsRemain, ServerClient.ExAuthenticationFailureLocked, ServerClient.ExAuthenticationFailureMultiFactorEnrolRequired, ServerClient.ExAuthenticationFailureZeroAttemptsRemain, ServerClient.ExAuthenticationPasswordExpired, ServerClient.ExLoginIdentityFailure, ServerClient.ExNoLicence, ServerClient.ExNotAuthorized, ServerClient.ExNotConnected, ServerClient.ExOutputMismatch, ServerClient.ExServer, ServerClient.ExSessionInvalid, IOException {

		// Only data if a length was supplied
		ContentItem data = null;
		// A positive length attaches that many bytes of generated data to the ping. Zero or a
		// negative length sends none.
		if(length > 0){
			data = new ContentItem("data", new LongStream(length), null);
		}

		return executeServiceInput("server.ping", null, data, null);
	}

	// Establish a session
	@SneakyThrows
	private synchronized String establishSession(String token, AuthDetails auth) {

		boolean isExistingSession = (token != null);

		// If a token is supplied, then use that to establish the session
		if(token == null){

			// If no token is supplied, log on to obtain one
			if(auth == null){
				// Without a token, authentication details are required. Duplicating with useToken
				// false after a token-only resume ends here.
				throw new AssertionError("Cannot connect without any authentication details");
			}

			String shortKey = null;
			if(ServerClient.sessionCachingEnabled()){

                // Look up a session using the supplied key, with any additional key suffix
				shortKey = auth.getDomain() + ":" + auth.getUser();
                String suffix = getAuthSuffix();
                if(suffix != null){
                    shortKey += ":" + suffix;
                }
				token = ServerClient.cachedSession(shortKey);
			}

			SettingsWriter xml = XmlWriterPool.acquire();
			try{

                // Add any additional connection options (protocol specific)
                if(ServerClient.connectionOptions() != null){
                    ServerClient.connectionOptions().addTo(xml);
                }

				if(auth.getApp() != null){
					xml.add("app", auth.getApp());
				}
				xml.add("host", client.clientHost());
				if(StringUtil.isNotEmpty(auth.getToken())){
					xml.add("token", new String[] { "type", auth.getTokenType() }, auth.getToken());
				}
				else if (auth.getLoginIdentity() != null) {
					LoginIdentity li = auth.getLoginIdentity();
					xml.push("login-identity");
					li.writeTo(xml);
					xml.pop();
					if (li.requiresDomain()) {
						xml.add("domain", auth.getDomain());
					}
				}
				else{
					xml.add("domain", auth.getDomain());
					xml.add("user", auth.getUser());
					xml.add("password", auth.getPassword());
				}

				// If we got a cached token, then include it in the credentials, and attempt to re-use the session
				if(token != null){
					xml.add("sid", token);
				}

				// Logon
				String xmlstr = xml.document();
				XmlElement result = executeServiceInput("system.logon", xmlstr, (ContentItem)null, (OutputTarget)null);

				// Ensure the sessionToken & timeout assignment is synchronized
				synchronized(sessionLock){

					// Parse the session token
					try{
						sessionToken = result.value("session");
						sessionId  = result.longValue("session/@id");
						// Defaults apply when the reply omits them: 600 s becomes 600000 ms and 30
						// s becomes 30000 ms.
						sessionTimeout = result.intValueOr("session/@timeout", 600) * 1000;  // Secs to ms
						networkWaitTimeout = result.intValueOr("session/network-wait-timeout", 30) * 1000;  // Secs to ms
						authDetails = auth;

                        // Get the user's locale
						String langLocale = result.value("locale");
                        if(langLocale == null){

    					    // Assume US if unspecified
                            locale = DEFAULT_LOCALE;
                        }
                        else{

                            try{
                                locale = Locale.forLanguageTag(langLocale);
                            } catch(Throwable e){

                                // If we can't parse the locale, assume US
                                locale = DEFAULT_LOCALE;
                            }
                        }
					} catch(Throwable e){
						// Any missing or malformed element in the logon reply surfaces as this one
						// protocol error, carrying the original message.
						throw new Exception("Protocol error: The server is not sending the right type of reply XML: Error: " + e.getMessage());
					}
				}

				// Cache the short authentication key for client reuse, if this feature is active
				if(shortKey != null){
					ServerClient.cacheSession(shortKey, sessionToken);
				}

			} finally {
				XmlWriterPool.release(xml);
			}
		} else{

			// Synchronize any token & timeout change
			synchronized(sessionLock){
				// Resuming with a token performs no logon. Timeouts and locale keep their previous
				// values, and onConnect is told that the session already existed.
				sessionToken = token;
				authDetails = auth;
			}
		}

		onConnect(this, isExistingSession);
		return sessionToken;
	}

    /**
     * Get the token type (or null if using session authentication)
     */
    private String getTokenType(){
        return credentials == null ? null : credentials.getType();
    }

    /**
     * Get the token (or null if using session authentication)
     */
    private String getToken(){
        return credentials == null ? null : credentials.getName();
    }

    /**
     * Get the app name to use (or null if using session authentication)
     */
    private String getAppName(){
        return credentials == null ? null : credentials.getDomain();
    }

	/**
	 * Obtain an XML writer that can be kept in use for multiple requests to minimize overhead.
	 */
	private SettingsWriter getRequestWriter(){
		// Created lazily and kept until disconnect or finalization.
		if(requestWriter == null){
			requestWriter = new SettingsWriter();
		}
		return requestWriter;
	}

	/**
	 * Release any request writer in use once the connection is finished with.
	 */
	private void releaseRequestWriter(){
		if(requestWriter != null){
			requestWriter.dispose();
			requestWriter = null;
		}
	}

	/**
	 * Finalizer.
	 */
	@Override
	public void finalize(){
		// Disposes of the request writer if the connection was never disconnected.
		releaseRequestWriter();
	}

	/**
	 * Builds the request XML for a service call.
	 */
	@SneakyThrows
	protected String buildRequestXml(NamedIndex target, int transaction, long req, String service, String args, List content, int contentMin, int contentCount, List supportedProtocols) {

		// The writer is reused for every request on this connection and reset before each build.
		// This relies on callers holding the connection's lock.
		SettingsWriter xml = getRequestWriter();
		xml.reset();

		if(XmlDoc.xml11Enabled()){
			xml.setVersion("1.1");
		}
		xml.push("request");

		// Protocols/formats we can handle
		if(supportedProtocols != null){
			for(Iterator it = supportedProtocols.iterator(); it.hasNext();){
				xml.add("output-protocol", (String)it.next());
			}
		}

        // Set the credentials
        String tokenType = getTokenType();
        String token = getToken();
        String appName = getAppName();

		// Master/slave or single location?
		if(target == null || target.getIndex() == 1){

			// Single location
			xml.pushElement("service", new String[] { "name", service, "session", sessionToken, "token-type", tokenType, "token", token, "app", appName, "sgen", String.valueOf(transaction), "seq", String.valueOf(req), "data-out-min", String.valueOf(contentMin), "data-out-max", String.valueOf(contentCount) });
		}
		else{

			// Cluster
			if(target.getName() == null){

				// Generic cluster
				String mode = target.getIndex() == 2 ? "distributed-first" : "distributed-all";
				xml.pushElement("service", new String[] { "emode", mode, "name", service, "session", sessionToken, "token-type", tokenType, "token", token, "app", appName, "seq", String.valueOf(req), "data-out-min", String.valueOf(contentMin), "data-out-max", String.valueOf(contentCount) });
			}
			else{

				// Specific target
				xml.pushElement("service", new String[] { "target", target.getName(), "name", service, "session", sessionToken, "token-type", tokenType, "token", token, "app", appName, "seq", String.valueOf(req), "data-out-min", String.valueOf(contentMin), "data-out-max", String.valueOf(contentCount) });
			}
		}

		xml.addXml(args, false);
		if(content != null){
			for(int index = 0; index < content.size(); index++){

				ContentItem item = (ContentItem)content.get(index);
				// A plain input whose stream is gone, for example after being released by an
				// earlier call, cannot be sent again.
				if(!(item instanceof NamedContent) && item.getStream() == null){
					throw new Exception("Input closed before send/resend to server - try again.");
				}
				xml.push("attachment");
				xml.add("size", item.getSize());
				if(item.getTimestamp() != null){
					xml.add("csum", item.getTimestamp());
				}
				if(item.getFullName() != null){
					xml.add("source", item.getFullName());
				}
				if(item.getMimeType() != null){
					xml.add("store", item.getMimeType());
				}
				xml.pop();
			}
		}

		xml.pop();
		String result = xml.document();
		if(listeners != null){
			for(Iterator it = listeners.iterator(); it.hasNext();){
				((MessageListener)it.next()).requestSent(result);
			}
		}
		return result;
	}

	/**
	 * Sends the request, retrying as allowed by the client, and reads the reply.
	 */
	@SneakyThrows
	private ServerRequest sendWithRetries(NamedIndex target, String service, String args, List content, Packet overlaid, int contentMin, int contentCount, ProgressListener progressListener, TransactionListener transactionListener, ServiceStatusListener statusListener, int checkPeriod, List supportedProtocols){

		int transaction = ServerClient.currentGeneration();
		long req = ServerClient.nextSequence();

		// Register the call with the transaction, if any
		CallTransaction call;
		if(transactionListener == null){
			call = null;
		}
		else{
			call = new CallTransaction(this, req);
			transactionListener.onBegin(call);
			// A transaction that is already aborted fails before anything is sent.
			if(call.isAborted()){
				throw new ServerClient.ExAborted();
			}
		}

		ServiceStatusMonitor poller;
		if(statusListener == null){
			poller = null;
		}
		else{
			poller = new ServiceStatusMonitor(this, transaction, req, checkPeriod, statusListener);
		}

		int attempts = 0;
		int sentCount = 0;
		ServerClient.ExRetry lastRetry = null;
		try{
			// The request XML is built once and reused on every retry, so the sequence number in
			// it stays the same across attempts.
			String request = buildRequestXml(target, transaction, req, service, args, content, contentMin, contentCount, supportedProtocols);
			ServerRequest reply = null;
			try{
				int remaining = client.maxAttempts();
				while(remaining > 0){
					attempts++;
					try{

						// Compose the message: the request XML followed by any inputs
						DimeMessage message = new DimeMessage();
						// The XML packet is flagged mode 2 while the connection is open and mode 1
						// otherwise. The message is rebuilt on every attempt because the input
						// streams are rewound after each retry and must be wrapped again.
						int mode = isConnected() ? 2 : 1;
						message.add(new DataPacket(1, "text/xml", new StringInputStream(request, "UTF-8"), mode));
						if(content != null){
							for(int index = 0; index < content.size(); index++){
								ContentItem item = (ContentItem)content.get(index);
								if(item instanceof NamedContent){
									message.add(new StreamedRecord(1, item.getContentType(), item.getSize(), new WriteAdapter((NamedContent)item)));
								}
								else{
									message.add(new DataPacket(1, item.getContentType(), item.getStream(), 1));
								}
							}
						}
						message.complete();

						// A send failure is held back until a reply has been attempted
						Throwable sendError = null;
						try{
							if(poller != null){
								poller.start();
							}
							if(progressListener != null){
								progressListener.reportProgress(transaction, req);
							}
							TransactionListener previous = null;
							if(transactionListener != null){
								// The transaction listener is made current only for the duration
								// of the send and the previous one is always restored, even if the
								// send throws.
								previous = CurrentTransaction.set(transactionListener);
							}
							try{
								send(message, monitor);
								sentCount++;
							}
							finally{
								if(transactionListener != null){
									CurrentTransaction.set(previous);
								}
							}
						}
						catch(ServerClient.ExRetry e){
							throw e;
						}
						catch(AbortedException e){
							close();
							throw e;
						}
						catch(Throwable e){
							sendError = e;
						}

						// With an overlaid protocol, a false result from the handler ends the call
						// with a null reply. Callers treat null as "no reply object".
						if(overlaid != null && !handleOverlaid(overlaid)){
							return null;
						}

						try{
							reply = new ServerRequest();
							boolean waiting = true;
							while(waiting){
								try{
									reply.reply = receive(getTimeout());
									waiting = false;
								}
								catch(ServerClient.ExReceiveTimeout e){
									if(!tryReconnect()){
										throw new ServerClient.ExIO(e);
									}
								}
							}
						}
						catch(ServerClient.ExRetry e){
							if(sendError == null){
								throw e;
							}
							throw sendError;
						}
						catch(Throwable e){
							if(sendError == null){
								throw e;
							}
							throw sendError;
						}
						if(sendError != null){
							throw sendError;
						}
						// Success leaves the loop. Only the retry handler decrements the count, so
						// any other error also ends the loop by propagating.
						remaining = 0;
					}
					catch(ServerClient.ExRetry e){

						// Rewind the inputs for a resend, unless an input cannot be resent
						if(content != null){
							for(int index = 0; index < content.size(); index++){
								ContentItem item = (ContentItem)content.get(index);
								item.rewind();
								if(item.isNotResendable()){
									throw e;
								}
							}
						}
						lastRetry = e;
						remaining--;
						long delay = client.retryDelay();
						if(delay > 0){
							try{
								// An interrupted or failed sleep is ignored and the next attempt
								// starts at once.
								Thread.sleep(delay);
							}
							catch(Throwable e2){}
						}
					}
				}
			}
			finally{
				// Inputs are released once, after the last attempt, whether it succeeded or not.
				// They must not be reused by the caller after this call.
				if(content != null){
					for(int index = 0; index < content.size(); index++){
						((ContentItem)content.get(index)).release();
					}
				}
			}
			// The attempt count goes to the error text as the number of attempts made. If it
			// equals the number of successful sends, the send worked every time and only the
			// replies failed.
			return parseReply(service, reply, attempts, sentCount, lastRetry);
		}
		finally{
			// Unregistering and stopping the poller happen here for every outcome after
			// registration, including retry exhaustion and protocol errors.
			if(transactionListener != null){
				transactionListener.onEnd(call);
			}
			if(poller != null){
				poller.stop();
			}
		}
	}

	/** Additional authentication tag appended to session key. Basic auth does not need this*/
    protected String getAuthSuffix(){
        return null;
    }

	/**
	 * Implement a custom (protocol specific) post connection/clone/duplicate to handle the sending/receiving of authentication information
	 */
	protected void onConnect(ServerConnection connection, boolean existingSession) throws ServerClient.ExAuthenticationFailure, ServerClient.ExAuthenticationFailureAttemptsRemain, ServerClient.ExAuthenticationFailureLocked, ServerClient.ExAuthenticationFailureMultiFactorEnrolRequired, ServerClient.ExAuthenticationFailureZeroAttemptsRemain, ServerClient.ExAuthenticationPasswordExpired, ServerClient.ExLoginIdentityFailure, ServerClient.ExNoLicence, ServerClient.ExNotAuthorized, ServerClient.ExNotConnected, ServerClient.ExOutputMismatch, ServerClient.ExServer, ServerClient.ExSessionInvalid, IOException {
	}

	/**
	 * Sends a message to the server.
	 */
	protected abstract void send(DimeMessage message, TransferMonitor monitor) throws DimeRecord.ExInvalidDIMEFormat, ServerClient.ExRetry, IOException;

	/**
	 * Receives the reply from the server.
	 */
	protected abstract DimeRecordSource receive(int timeout) throws ServerClient.ExReceiveTimeout, ServerClient.ExRetry, SocketException;

	@SneakyThrows
	protected boolean handleOverlaid(Packet overlaid) {
		// Subclasses that support overlaid protocols override this. The default rejects every
		// overlaid packet.
		throw new Exception("Connection does not handle overlaid network protocols");
	}

	protected boolean isAvailable() {
		return true;
	}

	/**
	 * Called when the connection is disconnected.
	 */
	protected void onDisconnect(boolean close, boolean force) throws IOException {
	}

	/**
	 * Called with details of each service call when diagnostics are enabled.
	 */
	protected void onServiceCall(String service, String args, int noContent, int contentMin, int contentCount) {
	}

	private boolean tryReconnect() throws ServerClient.ExNotConnected, IOException {

		// Avoid recursive reconnect attempts
		if(reconnecting){
			return false;
		}

		try{
			reconnecting = true;

			// Attempt to clone the connection so we can send a ping
			ServerConnection t = duplicate(true);
			try{
				t.ping(0);
				return true;
			}catch(Throwable e){
				return false;
			}
			finally{
				// The clone is closed whatever the ping outcome.
				t.close();
			}
		}
		finally{
			reconnecting = false;
		}
	}

	@SneakyThrows
	private XmlElement readReply(DimeRecordSource source){
		XmlDoc xml = new XmlDoc();

		// Read the XML reply packet
		DataPacket packet = source.readRecord();
		if(packet == null){
			throw new ServerClient.ExIO("Request failed to return any data. The server may have a problem and/or the connection may have been closed unexpectedly.");
		}

		try{
			String format = packet.getType();
			InputStream ins;
			// The first packet must be the XML reply, either plain or gzip-compressed, and is
			// decoded as UTF-8.
			if(format.equalsIgnoreCase("text/xml")){
				ins = packet.getInputSource();
			} else if(format.equalsIgnoreCase("application/x-gzip")){
				ins = new GZIPInputStream(packet.getInputSource());
			} else {
				throw new Exception("Protocol error: expected XML reply packet to be first packet of type text/xml or application/x-gzip. Found " + format);
			}
			xml.parse(new InputStreamReader(ins, "UTF-8"));
		}
		finally{

			// Consume the rest of the packet
			packet.consume(getIdleLimit());
		}

		// Read the reply and check for general errors
		return xml.root();
	}

	private void checkReplyReceived(String service, ServerRequest reply, int maxRetries, int sentCount, Throwable throwable) throws ServerClient.ExIO {

		// Picks the error text by how far the attempts got: sent every time, sent at least once,
		// or never sent.
		if(reply == null || reply.reply == null){
			if(sentCount == maxRetries){
				throw new ServerClient.ExIO("Failed to receive reply for service '" + service + "' after " + maxRetries + " attempt(s) - successfully sent " + sentCount
							+ " time(s). The server and/or port may be incorrect, or the maximum number of network connections has been reached, or the server may have a problem - the connection may also have been closed unexpectedly.", throwable);
			}
			else if(sentCount > 0){
				throw new ServerClient.ExIO("Failed to receive reply for service '" + service + "' after " + maxRetries + " attempt(s) - successfully sent " + sentCount + " time(s). The server may have a problem and/or the connection may have been closed unexpectedly.", throwable);
			}
			else{
				throw new ServerClient.ExIO("Failed to send message for service '" + service + "' after " + maxRetries + " attempt(s)", throwable);
			}
		}
	}

	@SneakyThrows
	private ServerRequest parseReply(String service, ServerRequest reply, int maxRetries, int sentCount, Throwable throwable){

		checkReplyReceived(service, reply, maxRetries, sentCount, throwable);
		try{

			// Read the XML reply packet
			XmlElement xml = readReply(reply.reply);
			if(listeners != null){
				for(Iterator it = listeners.iterator(); it.hasNext();){
					((MessageListener)it.next()).responseReceived(xml.toString());
				}
			}
			// The reply must be "response" then "reply". A reply of type "error" becomes a server
			// exception, and a successful reply must contain "result".
			if(!xml.name().equalsIgnoreCase("response")){
				throw new Exception("Protocol error: expected 'response' node in response, found " + xml.qualifiedName());
			}

			// Did the service run successfully?
			xml = xml.element("reply");
			if(xml == null || !xml.name().equalsIgnoreCase("reply")){
				throw new Exception("Protocol error: expected 'reply' node in message response, found " + (xml == null ? null : xml.qualifiedName()));
			}

			String type = xml.attribute("type").text();
			if(type.equals("error")){
				throw parseServerException(service, xml);
			}

			// Parse the results, reply and DIME attachments
			reply.params = xml.element("result");
			// The attachment descriptors may be empty. readOutputs then reads the counts from the
			// stream itself.
			reply.items = xml.elements("attachment");
			if(reply.params == null){
				throw new Exception("Protocol error: reply is missing result node");
			}

			return reply;
		}
		catch(Throwable e){
			// The reply stream is closed on any parse failure before the error propagates.
			reply.reply.close();
			throw e;
		}
	}

	private static ServerClient.ExServer parseServerException(String service, XmlElement xml){

		// Nested exception?
		ServerClient.ExServer cause = null;
		XmlElement causeXml = xml.element("cause");
		if(causeXml != null){
			// Nested causes are converted recursively, innermost first, so the whole chain is
			// kept.
			cause = parseServerException(service, causeXml);
		}

		// Form the server exception using the current one and any cause it has
		XmlElement state = xml.element("state");
		return new ServerClient.ExServer(service, xml.value("error"), xml.rawValue("sclass"), xml.value("message"), state, xml.value("stack"), cause);
	}

	private void readOutputs(String service, DimeRecordSource source, Collection resultItems, XmlElement result, OutputTarget target, int requiredCount, int maxCount, CallListener extraOps) throws ServerClient.ExAuthenticationFailure, ServerClient.ExAuthenticationFailureAttemptsRemain, ServerClient.ExAuthenticationFailureLocked, ServerClient.ExAuthenticationFailureMultiFactorEnrolRequired, ServerClient.ExAuthenticationFailureZeroAttemptsRemain, ServerClient.ExAuthenticationPasswordExpired, ServerClient.ExLoginIdentityFailure, ServerClient.ExNoLicence, ServerClient.ExNotAuthorized, ServerClient.ExNotConnected, ServerClient.ExOutputMismatch, ServerClient.ExServer, ServerClient.ExSessionInvalid, IOException {

		// Minimize packet reads for common case of service which does not return any extra packets
		int actualCount, dataCount;
		// Without descriptors, both counts come from the stream. With descriptors, every
		// descriptor counts as a data packet, but nested "service-response" entries are not
		// counted as outputs.
		if(resultItems == null){
			dataCount = source.getRemaining();
			actualCount = source.getRemaining();
		}
		else{

			// Count how many attachment entries are present indicating a DIME attachment packet follows
			dataCount = resultItems.size();
			actualCount = 0;
			for(Iterator it = resultItems.iterator(); it.hasNext();){
				XmlElement items = (XmlElement)it.next();
				if(StringUtil.equal(items.stringValue("@type"), "service-response")){
					continue;
				}
				actualCount++;
			}
		}

		// Fill out actual data count
		if(actualCount == Integer.MAX_VALUE){
			actualCount = resultItems == null ? 0 : resultItems.size();
		}

		if(target == null){

			// Unexpected data with no target is drained first, so the connection stays positioned
			// for the next reply before the mismatch is reported.
			if(dataCount > 0){
				awaitReceipt(source, getIdleLimit());
				throw new ServerClient.ExOutputMismatch(service, actualCount, 0);
			}
		}
		else{

			// The number of outputs must lie within the target's minimum and maximum. Example: a
			// target allowing 1 to 1 output rejects 0 or 2 outputs, after draining them.
			if(actualCount < requiredCount || actualCount > maxCount){
				awaitReceipt(source, getIdleLimit());
				throw new ServerClient.ExOutputMismatch(service, requiredCount, maxCount, actualCount);
			}

			// Inform target of actual count
			target.setThreads(actualCount);

			// Parse each attachment and deliver to the output target
			if(dataCount > 0){
				if(target instanceof PacketConsumerTarget){
					deliverPackets(source, dataCount, resultItems, (PacketConsumerTarget)target);
				}
				else{
					deliverOutputs(source, dataCount, resultItems, result, target, result, extraOps);
				}
			}
		}
	}

	private void deliverPackets(DimeRecordSource source, int dataCount, Collection resultItems, PacketConsumerTarget target) throws IOException {

		// With no descriptors, each packet is delivered as deferred with an unknown size of -1 and
		// no type.
		if(CollectionUtils.isEmpty(resultItems)){

			for(int i = 0; i < dataCount; i++){
                DataPacket packet = new DeferredRecord(source, null, -1, null);
				target.consumePacket(packet);
			}
		}
		else{

			for(Iterator it = resultItems.iterator(); it.hasNext();){

				DataPacket packet;

				// Deliver each packet
				XmlElement items = (XmlElement)it.next();

                String id = items.stringValue("@id");
				String tag = items.stringValue("@type");
				String type = items.stringValue("type");
				long size = items.longValueOr("size", -1);

				String protocol = items.value("@protocol");
				// A descriptor without a protocol refers to a packet in this stream. "cluster"
				// builds a node reference instead of reading the stream. Any other protocol is
				// rejected.
				if(protocol == null){

					// Deferred packet
					packet = new DeferredRecord(source, type, size, tag);
				}
				else if(protocol.equals("cluster")){

                    XmlElement proto = items.element("resource");
					XmlElement nodez = proto.element("node");

					long uuid = nodez.longValue("@uuid");
					boolean https = nodez.booleanValue("http");
					String host = nodez.value("host");
					int port = nodez.intValue("port");
					boolean encrypt = nodez.booleanValue("encrypt");
					String ticket = nodez.value("token");
					long expiry = nodez.longValue("ticket");
					long slaveSession = proto.longValueOr("offset", 0);

					ClusterNode node = new ClusterNode(uuid, https, encrypt, host, port, ticket, expiry);
					packet = new ClusterPacket(1, type, node, slaveSession, size);
				}
				else{
					throw new IOException("Unsupported packet protocol: " + protocol);
				}

				// Store the ID (can be null, but that's fine)
				packet.setId(id);

				// Deliver the data stream
				target.consumePacket(packet);
			}
		}
	}

	private void deliverOutputs(DimeRecordSource source, int dataCount, Collection resultItems, XmlElement result, OutputTarget target, XmlElement reuseReply, CallListener extraOps) throws ServerClient.ExAuthenticationFailure, ServerClient.ExAuthenticationFailureAttemptsRemain, ServerClient.ExAuthenticationFailureLocked, ServerClient.ExAuthenticationFailureMultiFactorEnrolRequired, ServerClient.ExAuthenticationFailureZeroAttemptsRemain, ServerClient.ExAuthenticationPasswordExpired, ServerClient.ExLoginIdentityFailure, ServerClient.ExNoLicence, ServerClient.ExNotAuthorized, ServerClient.ExNotConnected, ServerClient.ExOutputMismatch, ServerClient.ExServer, ServerClient.ExSessionInvalid, IOException {

		Iterator resultit = resultItems == null ? null : resultItems.iterator();
		for(int i = 0; i < dataCount; i++){

			XmlElement items = null;
			XmlElement proto = null;
			XmlElement response = null;
			// Once descriptors run out, the remaining packets are read as plain attachments with
			// no descriptor.
			if(resultit != null && resultit.hasNext()){
				items = (XmlElement)resultit.next();

				// Detect whether we need to read a sub-reply from the same stream
				if(StringUtil.equal(items.value("@type"), "service-response")){
					// A nested reply travels in the same stream and is read in place, then added
					// to the result rather than passed to the target.
					response = readReply(source);
				}
				else{
					proto = items.element("resource");
				}
			}

			if(response == null){
				if(proto == null){
					readAttachment(source, items, result, target);
				}
				else{
					client.processResource(proto.value("@proto"), proto, target, reuseReply, extraOps);
				}
			}
			else{
				result.add(response);
			}
		}
	}

	@SneakyThrows
	private void readAttachment(DimeRecordSource source, XmlElement desc, XmlElement result, OutputTarget target){

		// Fetch the DIME packet
		DataPacket packet = source.readRecord();
		try{

			InputSource ins = packet.getInputSource();

			// If the stream length is unknown, take the size from the descriptor
			if(ins.length() == -1){
				if(desc == null){
					throw new Exception("Protocol error: result missing any/enough attachment descriptor nodes.");
				}
				long size = desc.longValue("size");
				if(size != -1){
					ins = new SizedAttachmentStream(packet.getInputSource(), size);
					ins.setType(packet.getType());
				}
			}

			boolean finished = false;
			try{

				// Notify the monitor
				if(monitor != null){
					monitor.begin(2, ins.length());
				}
				// Set only after begin() returns, so end() is called only when begin() actually
				// ran.
				finished = true;

				// Wrap the stream with the monitor
				if(monitor != null){
					ins = new DecodingStream(monitor, ins, false);
				}

				if (target instanceof GeneratedOutputTarget) {
					GeneratedOutputTarget dynamicTarget = (GeneratedOutputTarget) target;
					if (ins.getType() == null) {
						// Pass along the content type of the packet
						ins.setType(packet.getType());
					}
					dynamicTarget.writeOutput(result, ins);
				} else {
					// Fill in the output stream
					target.copyTo(ins, packet.getType());
				}

				// Return callback
				if(monitor != null){
					monitor.end(2);
				}
			}
			catch(AbortedException e){

				// Return callback (if not already returned in block above)
				if(finished && monitor != null){
					monitor.end(2);
				}

				// An abort closes the connection, because the remainder of the stream can no
				// longer be trusted to align with packet boundaries.
				close();
				throw e;
			}
			catch(Throwable e){
				// On other failures the unread part of this attachment is drained so later packets
				// can still be read.
				drainStream(ins, getIdleLimit());

				// Return callback (if not already returned in block above)
				if(finished && monitor != null){
					monitor.end(2);
				}
				throw e;
			}
		}
		catch(Throwable e){
			// Any failure also consumes the remaining packets of the reply within the idle limit,
			// closing the connection if that limit runs out.
			awaitReceipt(source, getIdleLimit());
			throw e;
		}
		finally{

			// Ensure the rest of the DIME packet is consumed, or close the connection
			if(!packet.consume(getIdleLimit())){
				close();
			}
		}
	}

	public TransferMonitor getMonitor(){
		return monitor;
	}

	/**
	 * Discards uninterpreted (for whatever reason) data reads it before the next read to try to position the next read at the next DIME packet.
	 */
	private void drainStream(InputSource ins, long limit) throws IOException {

		// Streaming - drain the stream
		long skipped = ins.length();
		// Attachments larger than the drain limit are not read through. The connection is closed
		// instead.
		if(skipped > drainLimit){

			// Too large to drain - close the connection
			close();
		}
		else{
			byte[] junk = new byte[1024];
			try{
				long now = Clock.millis();
				if(skipped == -1){

					// Unknown length: read until the end of the stream or the time limit
					skipped = Long.MAX_VALUE;
				}
				do{

					// Stop if we've skipped enough
					if(skipped <= 0){
						return;
					}

					// Otherwise, attempt to skip more bytes
					int ret = ins.read(junk);
					if(ret == -1){
						return;
					}
					skipped -= ret;
				}while(skipped <= 0 || Clock.millis() - now <= limit);

				// Timed out: close for safety
				close();
			}
			catch(Throwable e){
				close();
			}
		}
	}

	/**
	 * Consumes the remaining packets of the reply within the time limit
	 */
	private boolean awaitReceipt(DimeRecordSource reply, long timeLimit) throws IOException {
		try{

			long startTime = System.currentTimeMillis();
			long timeRemaining;
			do{
				if(!reply.hasMore()){
					return true;
				}

				// Update the time allowed
				timeRemaining = timeLimit - (System.currentTimeMillis() - startTime);
				if(timeRemaining <= 0){
					close();
					return false;
				}

				// Consume the next packet
			}while(reply.readRecord().consume(timeRemaining));

			// The packet could not be consumed: close for safety
			close();
			return false;
		}
		catch(Throwable e){

			// Close for safety
			close();
			return true;
		}
	}

	private int timeout = ServerClient.defaultTimeout();
	private long idleLimit = ServerClient.defaultIdleLimit();
	private long drainLimit = ServerClient.defaultDrainLimit();
	private boolean connected;
}
