/*
 * A bare mutable count with no bounds or synchronisation of its own.
 */
package video;

/** Counts outstanding requests. */
public final class PendingCounter {
    public int pending;
}
