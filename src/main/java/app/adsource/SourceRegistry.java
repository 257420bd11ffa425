/*
 * An unsynchronized raw map of source states keyed by URI.
 */
package app.adsource;

import java.util.HashMap;

/** The source states by URI. */
public final class SourceRegistry {
    public final HashMap entries = new HashMap();
}
