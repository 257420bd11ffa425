/*
 * Offers a shared EmptySeq and a copying factory; of returns a Guava ImmutableList, which rejects
 * null elements.
 */
package app.collection;

import com.google.common.collect.ImmutableList;

import java.util.List;

/**
 * Immutable list helpers (Guava ImmutableList).
 */
public final class ImmutableSeq {
    public static final EmptySeq EMPTY = new EmptySeq();

    private ImmutableSeq() {
    }

    public static List of(Object[] elements) {
        return ImmutableList.copyOf(elements);
    }
}
