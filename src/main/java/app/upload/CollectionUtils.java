package app.upload;

import java.util.Collection;
import java.util.Map;

/**
 * Utils methods for base class collections - no lists-specific code in here.
 */
public class CollectionUtils {
    /**
     * Get size of collection, tolerating null.
     * @param collection The collection or null.
     * @return Size of collection, or zero if collection is null.
     */
    public static int sizeOf(Collection collection) {
        // Null counts as an empty collection throughout this class.
        if ( collection == null )
            return 0;

        return collection.size();
    }

    public static boolean isEmpty(Collection c) {
        if ( c == null )
            return true;

        return c.isEmpty();
    }

    public static boolean isNotEmpty(Collection collection) {
        if ( collection == null )
            return false;

        if ( collection.isEmpty() )
            return false;

        return true;
    }

    /**
     * A null map counts as empty, matching isNotEmpty for collections.
     */
    public static boolean isMapNotEmpty(Map m) {
        if ( m == null )
            return false;

        return !m.isEmpty();
    }

    public static boolean containsItem(Collection c,
                                       Object o) {
        // A null item is never reported as contained, even in a collection that holds null.
        if ( CollectionUtils.isEmpty(c) || o == null ) {
            return false;
        }

        return c.contains(o);
    }

}
