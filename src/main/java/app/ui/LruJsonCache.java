package app.ui;

import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * LinkedHashMap capped at 120 entries. When the constructor's flag enables access order, the least
 * recently used entry is evicted.
 */
public final class LruJsonCache extends LinkedHashMap<String, JSONObject> {
    @Override // java.util.Map
    public final boolean containsKey(Object obj) {
        // These overrides answer false, null or the given default for keys and values of other
        // types instead of casting them.
        if (!(obj instanceof String)) {
            return false;
        }
        return super.containsKey((String) obj);
    }

    @Override // java.util.Map
    public final boolean containsValue(Object obj) {
        if (!(obj instanceof JSONObject)) {
            return false;
        }
        return super.containsValue((JSONObject) obj);
    }

    @Override // java.util.Map
    public final JSONObject get(Object obj) {
        if (!(obj instanceof String)) {
            return null;
        }
        return (JSONObject) super.get((String) obj);
    }

    @Override // java.util.Map
    public final JSONObject getOrDefault(Object obj, JSONObject jsonObject) {
        if (!(obj instanceof String)) {
            return jsonObject;
        }
        return (JSONObject) super.getOrDefault((String) obj, jsonObject);
    }

    @Override // java.util.Map
    public final JSONObject remove(Object obj) {
        if (!(obj instanceof String)) {
            return null;
        }
        return (JSONObject) super.remove((String) obj);
    }

    @Override // java.util.LinkedHashMap
    public final boolean removeEldestEntry(Map.Entry<String, JSONObject> entry) {
        // Checked after each insert. At 121 entries the eldest is dropped, so the size stays at
        // 120.
        return super.size() > 120;
    }

    @Override // java.util.Map
    public final boolean remove(Object obj, Object obj2) {
        if (!(obj instanceof String)) {
            return false;
        }
        if (!(obj2 instanceof JSONObject)) {
            return false;
        }
        return super.remove((String) obj, (JSONObject) obj2);
    }

    public LruJsonCache(int i, float f, boolean z) {
        super(i, f, z);
    }
}
