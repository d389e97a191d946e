/*
 * LruCache counts each entry as 1 while sizeOf is not overridden, so maxSize is an entry count.
 */
package collection;

import androidx.collection.LruCache;

/**
 * Holds at most maxSize entries, dropping the least recently used first.
 */
public class BoundedCache<K, V> extends LruCache<K, V> {
    public BoundedCache(int maxSize) {
        super(maxSize);
    }
}
