package app.upload;

import java.io.IOException;

/** A reply attachment held on another cluster node; its data is not in this reply. */
public class ClusterPacket extends DataPacket {

	private final ClusterNode node;

	/** session: the node's session that holds the data. */
	public ClusterPacket(int typeFormat, String type, ClusterNode node, long session, long size) {
		super(typeFormat, type, null, size, 1);
		this.node = node;
	}

	@Override
	public InputSource getInputSource() throws IOException {
		throw new IOException("The data is held on cluster node " + node.getHost() + ":" + node.getPort());
	}
}
