/*
 * Holds a single mutable flag saying whether spatial audio is available.
 */
package spatial;

/** Whether the platform spatializer is available. */
public final class SpatializerHelper {
    public boolean available;
}
