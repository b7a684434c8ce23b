package arc.mf.client;

import app.upload.ServerConnection;

import java.io.IOException;

/** A remote data server at a host and port, reached over HTTP, or HTTPS when encrypted. */
public class RemoteServer extends ServerClient {

	private final String host;
	private final int port;
	private final boolean encrypt;

	/** http: the transport is HTTP (the only one here). */
	public RemoteServer(String host, int port, boolean http, boolean encrypt) {
		this.host = host;
		this.port = port;
		this.encrypt = encrypt;
	}

	/** A server at host:port, encrypted when the port is the HTTPS port. */
	public static RemoteServer create(String host, int port) {
		return new RemoteServer(host, port, true, port == 443);
	}

	@Override
	public ServerConnection createConnection() throws IOException {
		return new HttpConnection(this);
	}

	/** Connections are opened per request and closed after it, so nothing stays open to discard. */
	public void discard() {
	}

	public boolean isEncrypted() {
		return encrypt;
	}

	public String getHost() {
		return host;
	}

	public int getPort() {
		return port;
	}

	/** Connection reuse: each request has a connection of its own here, so there is nothing to set. */
	public void setConnectionReuse(boolean reuse) {
	}

	/** The connection to a remote server could not be opened. */
	public static class ExConnect extends IOException {

		public ExConnect(String message, Throwable cause) {
			super(message, cause);
		}
	}
}
