package collect;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * An immutable map in insertion order (the bundled copy of Guava's ImmutableMap).
 */
public class ReadOnlyMap {
    public static final ReadOnlyMap EMPTY = new ReadOnlyMap(Collections.emptyMap());

    public final Map map;

    public ReadOnlyMap(Map map) {
        this.map = Collections.unmodifiableMap(new LinkedHashMap(map));
    }

    public Object get(Object key) {
        return map.get(key);
    }
}
