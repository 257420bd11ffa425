/*
 * A single mutable flag that stays false until a reload is requested.
 */
package playback;

/** A screen that can be flagged to reload its content. */
public final class PlaybackScreen {
    public boolean reloadNeeded;
}
