/*
 * Keeps the player component that renderer events are meant for; the reference is fixed at
 * construction.
 */
package app.listen;

import app.player.PlayerComponent;

/** Forwards video renderer events to the player component. */
public final class ComponentListener {
    public final PlayerComponent component;

    public ComponentListener(PlayerComponent component) {
        this.component = component;
    }
}
