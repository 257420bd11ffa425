/*
 * A list whose size is always zero. Every get throws IndexOutOfBoundsException, and AbstractList
 * rejects additions.
 */
package app.collection;

import java.util.AbstractList;

/**
 * The empty immutable list (Guava RegularImmutableList.EMPTY).
 */
public final class EmptySeq extends AbstractList {
    @Override
    public Object get(int index) {
        throw new IndexOutOfBoundsException("Index: " + index + ", Size: 0");
    }

    @Override
    public int size() {
        return 0;
    }
}
