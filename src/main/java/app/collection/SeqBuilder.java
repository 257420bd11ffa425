/*
 * Gathers elements in order. build hands the list to BuiltSeq, which copies it, so the builder can
 * keep adding and build again.
 */
package app.collection;

import java.util.ArrayList;

/**
 * Collects elements into an immutable list (Guava ImmutableList.Builder).
 */
public final class SeqBuilder {
    private final ArrayList elements;

    /**
     * A negative expected size makes ArrayList throw IllegalArgumentException.
     */
    public SeqBuilder(int expectedSize) {
        this.elements = new ArrayList(expectedSize);
    }

    public SeqBuilder add(Object element) {
        elements.add(element);
        return this;
    }

    public BuiltSeq build() {
        return new BuiltSeq(elements);
    }
}
