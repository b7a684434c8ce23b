package app.upload;

/** A node of a server cluster that holds a reply's data (named by a "cluster" attachment descriptor). */
public class ClusterNode {

	private final long uuid;
	private final boolean http;
	private final boolean encrypt;
	private final String host;
	private final int port;
	private final String ticket;
	private final long expiry;

	public ClusterNode(long uuid, boolean http, boolean encrypt, String host, int port, String ticket, long expiry) {
		this.uuid = uuid;
		this.http = http;
		this.encrypt = encrypt;
		this.host = host;
		this.port = port;
		this.ticket = ticket;
		this.expiry = expiry;
	}

	public long getUuid() {
		return uuid;
	}

	public String getHost() {
		return host;
	}

	public int getPort() {
		return port;
	}

	public boolean isEncrypted() {
		return encrypt;
	}

	public String getTicket() {
		return ticket;
	}
}
