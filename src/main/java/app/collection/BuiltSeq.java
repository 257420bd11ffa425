/*
 * A read-only list over its own copy of the elements. AbstractList supplies iteration and throws
 * on add, set and remove.
 */
package app.collection;

import java.util.AbstractList;
import java.util.ArrayList;
import java.util.List;

/**
 * An immutable list made by a SeqBuilder (Guava ImmutableList).
 */
public final class BuiltSeq extends AbstractList {
    private final List elements;

    /**
     * Package-private, so code outside the package gets instances through SeqBuilder.build.
     */
    BuiltSeq(List elements) {
        this.elements = new ArrayList(elements);
    }

    @Override
    public Object get(int index) {
        return elements.get(index);
    }

    @Override
    public int size() {
        return elements.size();
    }
}
