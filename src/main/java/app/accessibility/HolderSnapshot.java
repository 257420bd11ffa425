/*
 * A mutable holder whose timeline can be replaced at any time.
 */
package app.accessibility;

import media.Timeline;

/** A playlist item's latest timeline (Media3 ExoPlayerImpl.MediaSourceHolderSnapshot). */
public final class HolderSnapshot {
    public Timeline timeline;
}
