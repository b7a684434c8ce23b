package arc.mf.client;

import app.upload.CallListener;
import app.upload.OutputTarget;
import app.upload.ServerConnection;
import app.upload.SettingsWriter;
import app.upload.XmlElement;

import java.io.IOException;
import java.net.InetAddress;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

/**
 * A client of a remote data server: makes its connections and holds the settings and exception types
 * that every connection uses.
 */
public abstract class ServerClient {

	private static final Set<String> WITHOUT_SESSION = Set.of("system.logon");
	private static final AtomicLong SEQUENCE = new AtomicLong();
	private static final Map<String, String> SESSIONS = new ConcurrentHashMap<>();
	private static final int GENERATION = 1;

	/** Extra logon arguments of a transport. */
	public interface ConnectionOptions {
		void addTo(SettingsWriter xml) throws IOException;
	}

	/** Services that may be called before a session exists. */
	public static Collection<String> servicesWithoutSession() {
		return WITHOUT_SESSION;
	}

	/** No transport here adds logon arguments. */
	public static ConnectionOptions connectionOptions() {
		return null;
	}

	public static boolean sessionCachingEnabled() {
		return false;
	}

	public static String cachedSession(String key) {
		return SESSIONS.get(key);
	}

	public static void cacheSession(String key, String token) {
		SESSIONS.put(key, token);
	}

	/** The request counter, sent as the request's seq. */
	public static long nextSequence() {
		return SEQUENCE.incrementAndGet();
	}

	public static int currentGeneration() {
		return GENERATION;
	}

	public static boolean diagnosticsEnabled() {
		return false;
	}

	/** Milliseconds to wait for a reply once a request is sent. */
	public static int defaultTimeout() {
		return 300000;
	}

	/** Milliseconds allowed to read off the rest of a reply packet. */
	public static long defaultIdleLimit() {
		return 30000;
	}

	/** The most unread reply bytes drained before the connection is closed instead. */
	public static long defaultDrainLimit() {
		return 1 << 20;
	}

	/** Opens a new connection to the server. */
	public abstract ServerConnection createConnection() throws IOException;

	/** The client's host name, as sent at logon (no name lookup is made for it). */
	public String clientHost() {
		return InetAddress.getLoopbackAddress().getHostName();
	}

	/** Output protocols this client handles besides plain attachments: none. */
	public List supportedOutputProtocols() {
		return null;
	}

	/** Server tickets for inputs: none, so inputs always travel with the request. */
	public List inputTickets(ServerConnection connection, List content, CallListener listener) {
		return null;
	}

	public int maxAttempts() {
		return 1;
	}

	public long retryDelay() {
		return 1000;
	}

	public void processResource(String proto, XmlElement resource, OutputTarget output, XmlElement reuseReply, CallListener listener) throws IOException {
		throw new IOException("Unsupported output resource protocol: " + proto);
	}

	public static class ExAuthenticationFailure extends Exception {
		public ExAuthenticationFailure() {
			super("Authentication failure");
		}
	}

	public static class ExAuthenticationFailureAttemptsRemain extends Exception {
		private final int attempts;

		public ExAuthenticationFailureAttemptsRemain(int attempts) {
			super("Authentication failure - " + attempts + " attempt(s) remain");
			this.attempts = attempts;
		}

		/** The attempts left. */
		public int getAttempts() {
			return attempts;
		}
	}

	public static class ExAuthenticationFailureLocked extends Exception {
		public ExAuthenticationFailureLocked() {
			super("Account locked");
		}
	}

	public static class ExAuthenticationFailureZeroAttemptsRemain extends Exception {
		public ExAuthenticationFailureZeroAttemptsRemain() {
			super("Authentication failure - account locked");
		}
	}

	public static class ExAuthenticationFailureMultiFactorEnrolRequired extends Exception {
		public ExAuthenticationFailureMultiFactorEnrolRequired() {
			super("Multi-factor authentication enrolment required");
		}
	}

	public static class ExAuthenticationPasswordExpired extends Exception {
		public ExAuthenticationPasswordExpired() {
			super("Password expired");
		}
	}

	public static class ExLoginIdentityFailure extends Exception {
		public ExLoginIdentityFailure() {
			super("Login identity failure");
		}
	}

	public static class ExNoLicence extends Exception {
		public ExNoLicence(String message) {
			super(message);
		}
	}

	public static class ExNotAuthorized extends Exception {
		public ExNotAuthorized(String message) {
			super(message);
		}
	}

	public static class ExNotConnected extends Exception {
		public ExNotConnected() {
			super("Not connected");
		}
	}

	public static class ExSessionInvalid extends Exception {
		public ExSessionInvalid() {
			super("Session is not valid");
		}
	}

	/** A task aborted on the server (unchecked like every abort: the service methods do not declare it). */
	public static class ExAborted extends arc.exception.AbortedException {
		public ExAborted() {
			super("Aborted");
		}

		public ExAborted(String message) {
			super(message);
		}
	}

	public static class ExOutputMismatch extends Exception {
		public ExOutputMismatch(String service, int actual, int max) {
			super("Service '" + service + "' returned " + actual + " output(s), but " + max + " expected");
		}

		public ExOutputMismatch(String service, int min, int max, int actual) {
			super("Service '" + service + "' returned " + actual + " output(s), but between " + min + " and " + max + " expected");
		}
	}

	public static class ExIO extends IOException {
		public ExIO(String message) {
			super(message);
		}

		public ExIO(Throwable cause) {
			super(cause);
		}

		public ExIO(String message, Throwable cause) {
			super(message, cause);
		}
	}

	/** The request must be sent again. */
	public static class ExRetry extends Exception {
		public ExRetry(String message, Throwable cause) {
			super(message, cause);
		}
	}

	/** No reply came within the time allowed. */
	public static class ExReceiveTimeout extends Exception {
		public ExReceiveTimeout(Throwable cause) {
			super(cause);
		}
	}

	/** An error that a service answered. */
	public static class ExServer extends Exception {
		private final String service;
		private final String errorClass;
		private final String sclass;
		private final String detail;
		private final XmlElement state;
		private final String stack;

		public ExServer(String service, String errorClass, String sclass, String message, XmlElement state, String stack, ExServer cause) {
			super(message, cause);
			this.service = service;
			this.errorClass = errorClass;
			this.sclass = sclass;
			this.detail = message;
			this.state = state;
			this.stack = stack;
		}

		/** The server's error class name. */
		public String errorClass() {
			return errorClass;
		}

		/** The server's message. */
		public String detail() {
			return detail;
		}

		/** True when the error is of the named class: its own class, or one listed in its super classes. */
		public boolean isOfClass(String name) {
			if (name.equalsIgnoreCase(errorClass)) {
				return true;
			}
			if (sclass != null) {
				for (String s : sclass.split("[\\s,]+")) {
					if (name.equalsIgnoreCase(s)) {
						return true;
					}
				}
			}
			return false;
		}

		public boolean hasType(String name) {
			return isOfClass(name);
		}
	}

	public static class ExServiceNotFound extends ExServer {
		public ExServiceNotFound(String service, String message) {
			super(service, "arc.mf.server.Services$ExServiceNotFound", null, message, null, null, null);
		}
	}
}
