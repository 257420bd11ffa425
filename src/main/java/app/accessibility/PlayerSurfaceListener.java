/*
 * Keeps a reference to the PlayerFacade that a spherical surface view is attached to.
 */
package app.accessibility;

/** A player attached to a spherical surface view, detached when the surface goes away. */
public final class PlayerSurfaceListener {
    public final PlayerFacade player;

    public PlayerSurfaceListener(PlayerFacade player) {
        this.player = player;
    }
}
