package arc.network.secure;

/**
 * The kinds of key store that are not plain files of their own type: the system keychains and the Java key store.
 */
public enum ExternalStore {
    KEYCHAINSTORE, JAVA;

    /**
     * The kind of a key store type name, or null for a file-backed store of that type.
     */
    public static ExternalStore valueFor(String type) {
        if (type.equalsIgnoreCase("KeychainStore") || type.toLowerCase().startsWith("windows-")) {
            return KEYCHAINSTORE;
        }
        if (type.equalsIgnoreCase("JKS")) {
            return JAVA;
        }
        return null;
    }
}
