package app.upload;

import arc.utils.LRUCache;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Provide a LinkedHashMap with a maximum size.
 * When the size is exceeded the eldest entry is removed and passed to the cache.
 */
public class BoundedLinkedMap extends LinkedHashMap {
    private int maxSize;
    LRUCache evictionCache;

    public BoundedLinkedMap(int maxSize, LRUCache evictionCache) {
        this.maxSize = maxSize;
        this.evictionCache = evictionCache;
    }

    @Override
    protected boolean removeEldestEntry(Map.Entry eldest) {
        // LinkedHashMap calls this after each insert; listeners see the eldest entry before it is
        // removed.
        if (size() > maxSize) {
            // Push along to the listeners
            evictionCache.notifyListeners(eldest.getKey(),
                    eldest.getValue());

            return true;
        }

        return false;
    }
}
