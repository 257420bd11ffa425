package collect;

import java.util.Iterator;
import java.util.ListIterator;

/**
 * A read-only iterator over a list (Guava's UnmodifiableListIterator).
 */
public final class ListCursor implements Iterator {
    public final ListIterator iterator;

    public ListCursor(ListIterator iterator) {
        this.iterator = iterator;
    }

    @Override
    public boolean hasNext() {
        return iterator.hasNext();
    }

    @Override
    public Object next() {
        return iterator.next();
    }
}
