/*
 * elapsedMs accumulates across ticks, and the screen is reached through Owner, so the owner can
 * swap its screen without a new monitor.
 */
package playback;

/** Counts time without interaction; after five minutes the owner's screen is flagged for reload. */
public final class InactivityMonitor {
    public final Owner owner;
    public long elapsedMs;

    public InactivityMonitor(Owner owner) {
        this.owner = owner;
    }

    /** The holder of the watched screen. */
    public static final class Owner {
        public Object screen;
    }
}
