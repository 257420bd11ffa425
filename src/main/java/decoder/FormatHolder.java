/*
 * Holds the format from a sample stream read, with the capacity and DRM flag fixed at
 * construction, and forwards an audio track configuration to a dispatcher.
 */
package decoder;

import java.util.function.Consumer;

import app.accessibility.DefaultValues;

/** Holds the format a sample stream read returns (Media3 FormatHolder). */
public final class FormatHolder {
    public final int capacity;
    public final boolean drmSessionRequired;
    public Object format;

    public FormatHolder(int capacity, boolean drmSessionRequired) {
        this.capacity = capacity;
        this.drmSessionRequired = drmSessionRequired;
    }

    /** Hands an audio track configuration to the renderer's event dispatcher, when there is one. */
    public static void dispatch(Object dispatcher, DefaultValues values) {
        // Only a Consumer receives the values; null or any other object drops them silently, and
        // the unchecked cast relies on the consumer accepting a DefaultValues.
        if (dispatcher instanceof Consumer) {
            ((Consumer<Object>) dispatcher).accept(values);
        }
    }
}
