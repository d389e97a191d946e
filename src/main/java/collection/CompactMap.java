/*
 * Adds a default-returning lookup to SimpleArrayMap. A key that is present with a null value
 * returns null, not the default.
 */
package collection;

import androidx.collection.SimpleArrayMap;

/**
 * A small map kept in two arrays.
 */
public class CompactMap<K, V> extends SimpleArrayMap<K, V> {
    /**
     * The key's value, or defaultValue when the key is absent.
     */
    public V getOrDefault(Object key, V defaultValue) {
        int index = indexOfKey(key);
        return index >= 0 ? valueAt(index) : defaultValue;
    }
}
