package app.upload;

/**
 * The address of a UDP channel (arc.network.udp.Channel compares it and calls nothing on it).
 */
public class ChannelAddress {
}
