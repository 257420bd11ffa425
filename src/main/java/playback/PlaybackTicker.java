/*
 * A single-method callback; the caller decides the tick interval and thread.
 */
package playback;

/** Something advanced once per tick. */
public interface PlaybackTicker {
    void tick();
}
