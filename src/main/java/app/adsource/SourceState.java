/*
 * Ties one source entry to its registry and keeps a raw map of that source's pending loads, keyed
 * by URI.
 */
package app.adsource;

import java.util.HashMap;

/** One source, its pending loads by URI and the registry it belongs to. */
public final class SourceState {
    public final SourceEntry entry;
    public final HashMap pending = new HashMap();
    public final Object registry;

    public SourceState(SourceEntry entry, Object registry) {
        this.entry = entry;
        this.registry = registry;
    }
}
