/*
 * A mutable list node. kind and flag are fixed at construction, while next and value start null
 * and are set afterwards.
 */
package app.collect;

/**
 * One link of a singly linked list of values (Guava MoreObjects.ToStringHelper.ValueHolder).
 */
public final class LinkedEntry {
    public final int kind;
    public final boolean flag;
    public Object next;
    public Object value;

    public LinkedEntry(int kind, boolean flag) {
        this.kind = kind;
        this.flag = flag;
    }
}
