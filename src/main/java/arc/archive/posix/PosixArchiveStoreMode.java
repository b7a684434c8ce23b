package arc.archive.posix;

/**
 * The possible modes in which the Archive Store can be opened.
 */
public enum PosixArchiveStoreMode {
    /**
     * The Archive Store is opened read-only.
     */
    READ_ONLY,

    /**
     * The Archive Store is opened as read-write.
     */
    READ_WRITE
};
