package app.model;

/**
 * An item stamped with a time.
 */
public final class ItemGroup {
    public final long timestamp;

    public ItemGroup(long timestamp) {
        this.timestamp = timestamp;
    }
}
