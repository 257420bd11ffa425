/*
 * An immutable pair of untyped references, with no null checks and no equality defined.
 */
package app.model;

/**
 * A key and its value.
 */
public final class KeyValue {
    public final Object key;
    public final Object value;

    public KeyValue(Object key, Object value) {
        this.key = key;
        this.value = value;
    }
}
