/*
 * Appends items to a growing list and turns them into ReadOnlyItems. build copies the list, so the
 * builder can keep adding and build again.
 */
package app.collect;

import java.util.ArrayList;

/** Collects items for a {@link ReadOnlyItems} (Guava ImmutableList.Builder). */
public final class ResultBuilder {
    public final ArrayList<Object> items;

    public ResultBuilder(int capacity) {
        this.items = new ArrayList<>(capacity);
    }

    public ResultBuilder add(Object item) {
        items.add(item);
        return this;
    }

    public ReadOnlyItems build() {
        return new ReadOnlyItems(items.toArray());
    }
}
