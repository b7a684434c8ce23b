package arc.network;

/**
 * The version of the internet protocol a network address belongs to.
 */
public enum Version {
    IP_V4, IP_V6
}
