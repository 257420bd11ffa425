package builders;

import collect.ReadOnlyMap;

import java.util.LinkedHashMap;

/**
 * Collects the entries of an immutable map (Guava's ImmutableMap.Builder).
 */
public final class MapBuilder {
    public final LinkedHashMap entries;
    public boolean duplicateKey;

    public MapBuilder(int expectedSize) {
        entries = new LinkedHashMap(Math.max(expectedSize, 1));
    }

    public MapBuilder put(Object key, Object value) {
        if (entries.containsKey(key)) {
            duplicateKey = true;
        }
        entries.put(key, value);
        return this;
    }

    /** With throwIfDuplicateKeys, a key put twice fails; otherwise the last value wins. */
    public ReadOnlyMap build(boolean throwIfDuplicateKeys) {
        if (throwIfDuplicateKeys && duplicateKey) {
            throw new IllegalArgumentException("Multiple entries with same key");
        }
        return new ReadOnlyMap(entries);
    }
}
