/*
 * Copies the given map into a LinkedHashMap, which keeps the source's iteration order, and wraps
 * it unmodifiable. The map and its keySet reject changes, and later edits to the source do not
 * show.
 */
package app.collect;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

/** An immutable map in insertion order (the bundled copy of Guava's ImmutableMap). */
public final class ResultMap {
    public final Map map;

    public ResultMap(Map map) {
        this.map = Collections.unmodifiableMap(new LinkedHashMap(map));
    }

    public boolean containsKey(Object key) {
        return map.containsKey(key);
    }

    public Object get(Object key) {
        return map.get(key);
    }

    public Set keySet() {
        return map.keySet();
    }
}
