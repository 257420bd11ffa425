/*
 * Holds the player's clock and playback looper together, so code that needs both can take one
 * immutable object.
 */
package app.accessibility;

import android.os.Looper;

import util.Clock;

/**
 * The player's clock and playback looper, as ContentTab's device role needs them (Media3 ExoPlayerImpl).
 */
public final class PlaybackHost {
    public final Clock clock;
    public final Looper looper;

    public PlaybackHost(Clock clock, Looper looper) {
        this.clock = clock;
        this.looper = looper;
    }
}
