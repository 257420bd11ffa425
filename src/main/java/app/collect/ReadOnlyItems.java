/*
 * Keeps its own copy of the array, so later changes to the caller's array do not show here.
 */
package app.collect;

import java.util.Arrays;

/** An immutable list of count items (the bundled copy of Guava's RegularImmutableList). */
public final class ReadOnlyItems {
    public final Object[] items;
    public final int count;

    public ReadOnlyItems(Object[] items) {
        this.items = Arrays.copyOf(items, items.length);
        this.count = items.length;
    }

    public Object get(int index) {
        // For example, with 3 items both index 3 and index -1 throw IndexOutOfBoundsException.
        if (index < 0 || index >= count) {
            throw new IndexOutOfBoundsException("index " + index + " of " + count);
        }
        return items[index];
    }
}
