/*
 * Holds the player that output events are passed to; the reference is fixed at construction.
 */
package app.player;

import app.accessibility.PlayerImpl;

/** Forwards video and audio output events to the player (Media3 ExoPlayerImpl.ComponentListener). */
public final class PlayerComponent {
    public final PlayerImpl player;

    public PlayerComponent(PlayerImpl player) {
        this.player = player;
    }
}
