package app.upload;

/** A node of a server cluster that holds a reply's data (named by a "cluster" attachment descriptor). */
public class ClusterNode {

	private final String host;
	private final int port;

	/** uuid, transport, encryption, host, port, and the ticket to the data with its expiry. */
	public ClusterNode(long uuid, boolean http, boolean encrypt, String host, int port, String ticket, long expiry) {
		this.host = host;
		this.port = port;
	}

	public String getHost() {
		return host;
	}

	public int getPort() {
		return port;
	}
}
