/*
 * Collects what a service call needs: a label with the service arguments, optional input content,
 * an optional output target and an optional result handler. Every setter returns this, so a caller
 * can chain them and then call execute. execute hands this call and optional CallOptions to the
 * ServerSession. invoke runs the service on a given connection with a fresh ServerCallListener as
 * its sink, then gives the result to the handler. The public closed flag is shared with
 * ServerCallListener: invoke skips a closed call, and the listener disconnects a closed call when
 * its transaction ends.
 */
package app.upload;

import arc.mf.client.ServerClient;
import arc.mf.client.ServerClient.ExAuthenticationFailure;
import arc.mf.client.ServerClient.ExAuthenticationFailureAttemptsRemain;
import arc.mf.client.ServerClient.ExAuthenticationFailureLocked;
import arc.mf.client.ServerClient.ExAuthenticationFailureMultiFactorEnrolRequired;
import arc.mf.client.ServerClient.ExAuthenticationFailureZeroAttemptsRemain;
import arc.mf.client.ServerClient.ExAuthenticationPasswordExpired;
import arc.mf.client.ServerClient.ExLoginIdentityFailure;
import arc.mf.client.ServerClient.ExNoLicence;
import arc.mf.client.ServerClient.ExNotAuthorized;
import arc.mf.client.ServerClient.ExNotConnected;
import arc.mf.client.ServerClient.ExOutputMismatch;
import arc.mf.client.ServerClient.ExServer;
import arc.mf.client.ServerClient.ExSessionInvalid;

import java.io.IOException;

/**
 * Builds and executes a server call. Some methods are
 * available for setting common parameters.
**/
public class ServerCall {
	/**
	 * The session that execute delegates to, passing this call.
	 */
	private ServerSession server;
	/**
	 * Sent with every service execution in invoke.
	 */
	private String sessionKey;

	// the call
	private String label;
	/**
	 * Input sent with the call; null when setContent was never called.
	 */
	private ContentItem options;
	private OutputTarget context;

	// the results
  private ServerConnection connection;
  /**
   * Public and never set in this class; once true, invoke returns null without running anything,
   * and ServerCallListener.onEnd calls disconnect.
   */
  public boolean closed;
  /**
   * Written by ServerCallListener.onBegin with the marker of the running transaction; null until a
   * transaction begins.
   */
  TransactionMarker serverSession;
	
	// the optional sink
	private ResultHandler callback;

  /**
   * Protected, so calls are created by subclasses or by classes in this package rather than by
   * outside callers.
   */
  protected ServerCall(ServerSession server, String sessionKey) {
		this.server = server;
		this.sessionKey = sessionKey;
	}
  
  /**
   * Provide the service arguments.
   */
  public ServerCall setLabel(String label) {
  	// A later call to any of the label setters replaces this value.
  	this.label = label;
  	return this;
  }
  
  /**
   * Provide the service arguments (the same as setLabel; under the names the callers use).
   * None of these sends the call: execute() does.
   */
  public ServerCall setOptions(String args) {
  	return setLabel(args);
  }

  public ServerCall invoke(String args) {
  	return setLabel(args);
  }

  public ServerCall execute(String args) {
  	return setLabel(args);
  }

  /**
   * Provide the input.
   */
  public ServerCall setContent(ContentItem options) {
  	this.options = options;
  	return this;
  }

  /**
   * Set the output target.
   * @param context
   */
  public ServerCall setContext(OutputTarget context) {
	  this.context = context;
  	return this;
  }
  
	/**
	 * Provide the callback instance to be notified of session failures,
	 * and results (if specified).
	 */
	public ServerCall setCallback(ResultHandler callback) {
		this.callback = callback;
		return this;
	}
  
	/**
	 * Execute the call.
	 */
	public XmlElement execute()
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
				ServerClient.ExServer {

		// Passes null options; ServerSession.execute decides how that is treated.
		return server.execute(this, null);
	}
	
	public XmlElement execute(CallOptions opts)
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
					ServerClient.ExServer {

		return server.execute(this, opts);
	}
  
  /**
   * Notify of the error.
   */
  protected boolean notifyError(Throwable t) {
	  // Returns false when no handler is set, which reports the error as unhandled. Otherwise the
	  // handler decides: ClientCallListener, for example, marks its session disconnected and
	  // returns true.
	  if (callback != null) {
	  	return callback.handleError(t);
	  }
	  return false;
  }

	/**
   * Invokes the call on the given connection.
	 */
	protected XmlElement invoke(ServerConnection connection) 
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
						ServerClient.ExSessionInvalid,
						IOException {

		// A closed call does nothing and returns null, so callers of invoke must allow for a null
		// result.
		if (closed)
			return null;

	  // the sink now provided via the connection settings
	  this.connection = connection;
		
		// A new listener is made for each invocation, so its transaction marker and disconnect
		// check always refer to this call.
		ServerCallListener listener = new ServerCallListener(this); 
		ConnectionSettings settings = new ConnectionSettings();
		settings.setSink(listener);
		
	  // Runs the service named by the label under sessionKey, with options as input and context as
	  // output. Any exception propagates, and the handler's onResult below is not reached.
	  XmlElement result = this.connection.executeServiceTargetOptions(null, sessionKey, label, options, context, settings);

	  // The handler hears only about successful results; the same output target is passed on so it
	  // can read what was written.
	  if (callback != null)
	  	callback.onResult(result, context);
	  
	  return result;
  }
	
	/**
	 * Synchronized so that an explicit disconnect and the listener's end-of-transaction disconnect
	 * cannot both close the same connection. Clearing the field makes a second call a no-op.
	 */
	synchronized void disconnect() {
		if (connection != null) {
			try {
				connection.close();
			} catch (Throwable t) {
				// A failed close is only printed, and the connection is still dropped below.
				t.printStackTrace();
			}
			connection = null;
		}
		
	}
		
	/**
	 * Return whether closed.
	 */
	public boolean isClosed() {
		return closed;
	}
	
}
