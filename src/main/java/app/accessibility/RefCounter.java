/*
 * A mutable counter with no synchronization; callers change count directly.
 */
package app.accessibility;

/**
 * A reference count.
 */
public final class RefCounter {
    public int count;
}
