package app.upload;

/**
 * An output target that consumes data packets
 */
public abstract class PacketConsumerTarget implements OutputTarget {

    /**
     * Final rejection; data arrives through consumePacket instead.
     */
    @Override
    public final void copyTo(InputSource source, String mimeType) {
        throw new AssertionError("Cannot copy to packet consumer");
    }

    protected abstract void consumePacket(DataPacket packet);
}
