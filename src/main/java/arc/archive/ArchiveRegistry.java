/*
 * Holds a shared compression-level key name and an initially empty synchronized Vector registry.
 */
package arc.archive;

import java.util.List;
import java.util.Vector;

public class ArchiveRegistry {
    public static String COMPRESSION_LEVEL_KEY = "compression-level";

    private static List registry = new Vector();
}
