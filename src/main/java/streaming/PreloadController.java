/*
 * Mutable preload bookkeeping: a set of source ids, an active flag and a listener. update only
 * records the latest position in lastUpdateUs.
 */
package streaming;

import java.util.HashSet;

/** Tracks the sources being preloaded (Media3 preload manager). */
public final class PreloadController {
    public final HashSet<String> ids = new HashSet<>();
    public boolean active;
    public Object listener;
    public long lastUpdateUs;

    /** Notes the preload state changed at positionUs. */
    public void update(long positionUs) {
        this.lastUpdateUs = positionUs;
    }
}
