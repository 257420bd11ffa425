/*
 * Holds a non-negativity guard and a lazy list mapping.
 */
package app.collection;

import app.codec.Codec;

import com.google.common.collect.Lists;

import java.util.List;

/**
 * Collection helpers (Guava CollectPreconditions and Lists).
 */
public final class SeqUtils {
    private SeqUtils() {
    }

    /**
     * Returns the value unchanged so the call can be used inline. For example, ("size", -1) throws
     * with "size cannot be negative but was: -1".
     */
    public static int checkNonnegative(String name, int value) {
        if (value < 0) {
            throw new IllegalArgumentException(name + " cannot be negative but was: " + value);
        }
        return value;
    }

    /** A view of the list with every element mapped through the function. */
    public static Iterable transform(List items, Codec function) {
        // Lists.transform returns a lazy view: the function runs on each access, and changes to
        // items show through.
        return Lists.transform(items, function::apply);
    }
}
