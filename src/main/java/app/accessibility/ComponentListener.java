/*
 * Keeps the player facade it forwards to; the reference is fixed at construction.
 */
package app.accessibility;

/** Forwards renderer, audio-sink and audio-focus callbacks to the player (Media3 ExoPlayerImpl.ComponentListener). */
public final class ComponentListener {
    public final PlayerFacade player;

    public ComponentListener(PlayerFacade player) {
        this.player = player;
    }
}
