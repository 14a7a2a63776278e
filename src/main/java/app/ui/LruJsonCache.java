/*
 * Caches JSONObject values by String key in a LinkedHashMap capped at 120 entries by
 * removeEldestEntry. Lookups and removals with a key or value of another type return false, null
 * or the default at once, without reaching the map. Whether the eldest entry is the least recently
 * used one or the first inserted depends on the accessOrder passed to the constructor.
 */
package app.ui;

import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONObject;

public final class LruJsonCache extends LinkedHashMap<String, JSONObject> {
    @Override // java.util.Map
    public final boolean containsKey(Object key) {
        // A non-String key can never be stored, so the answer is false without hashing. A null key
        // also fails instanceof and returns false.
        if (!(key instanceof String)) {
            return false;
        }
        return super.containsKey(key);
    }

    @Override // java.util.Map
    public final boolean containsValue(Object value) {
        if (!(value instanceof JSONObject)) {
            return false;
        }
        return super.containsValue(value);
    }

    @Override // java.util.Map
    public final JSONObject get(Object key) {
        if (!(key instanceof String)) {
            return null;
        }
        return super.get(key);
    }

    @Override // java.util.Map
    public final JSONObject getOrDefault(Object key, JSONObject defaultValue) {
        if (!(key instanceof String)) {
            return defaultValue;
        }
        // The default is returned only when the key has no mapping.
        return super.getOrDefault(key, defaultValue);
    }

    @Override // java.util.Map
    public final JSONObject remove(Object key) {
        if (!(key instanceof String)) {
            return null;
        }
        return super.remove(key);
    }

    @Override // java.util.LinkedHashMap
    public final boolean removeEldestEntry(Map.Entry<String, JSONObject> entry) {
        // LinkedHashMap calls this after each insertion. Once the size reaches 121 the eldest
        // entry is dropped, so the map holds at most 120 entries.
        return super.size() > 120;
    }

    @Override // java.util.Map
    public final boolean remove(Object key, Object value) {
        if (!(key instanceof String)) {
            return false;
        }
        // Both key and value must have the stored types; otherwise the entry is left in place and
        // false is returned.
        if (!(value instanceof JSONObject)) {
            return false;
        }
        return super.remove(key, value);
    }

    public LruJsonCache(int initialCapacity, float loadFactor, boolean accessOrder) {
        super(initialCapacity, loadFactor, accessOrder);
    }
}
