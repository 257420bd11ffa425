/*
 * Holds four UI parts, each refreshed through its own update call; the holder itself calls none of
 * them.
 */
package w;

/**
 * Player UI holder that PlaybackListener refreshes (kind 2 and up) when the available commands
 * change: four parts, each updated by update().
 */
public final class PlayerUiParts {
    public final Part g;
    public final Part h;
    public final Part i;
    public final Part j;

    public PlayerUiParts(Part g, Part h, Part i, Part j) {
        this.g = g;
        this.h = h;
        this.i = i;
        this.j = j;
    }

    /** One part of the holder's UI. */
    public interface Part {
        void update();
    }
}
