/*
 * An immutable holder of one long timestamp; this class does not fix its unit.
 */
package app.model;

/**
 * An item stamped with a time.
 */
public final class TimedItem {
    public final long timestamp;

    public TimedItem(long timestamp) {
        this.timestamp = timestamp;
    }
}
