/*
 * Lists the ways a download conflict can be handled and parses a name into one of them, ignoring
 * case.
 */
package arc.mf.data.mover.transfer;

public enum DownloadConflictResolution {

    RENAME,
    SKIP,
    OVERWRITE,
    UPDATE,
    FAIL;

    public static DownloadConflictResolution resolution(String name) {

        // Null and unknown names both fall back to FAIL, so parsing never returns null.
        if (name == null) {
            return FAIL;
        }

        for (DownloadConflictResolution r : DownloadConflictResolution.values()) {
            if (r.name().equalsIgnoreCase(name)) {
                return r;
            }
        }
        return FAIL;
    }

}
