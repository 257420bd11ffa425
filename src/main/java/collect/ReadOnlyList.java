package collect;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * An immutable list (the bundled copy of Guava's ImmutableList).
 */
public abstract class ReadOnlyList {
    public static final ListCursor EMPTY_CURSOR = new ListCursor(Collections.emptyList().listIterator());

    public final List items;

    protected ReadOnlyList(List items) {
        this.items = Collections.unmodifiableList(new ArrayList(items));
    }

    public boolean isEmpty() {
        return items.isEmpty();
    }

    public int size() {
        return items.size();
    }

    public Object get(int index) {
        return items.get(index);
    }

    public boolean contains(Object item) {
        return items.contains(item);
    }
}
