/*
 * Pairs a shared, mutable FocusState with its owning listener; the handler holds a reference, so a
 * later change to active is seen through it.
 */
package media;

import app.accessibility.ComponentListener;

/** Applies a delayed audio-focus loss to the player if focus is still held (Media3 AudioFocusManager). */
public final class FocusLossHandler {
    public final FocusState focusState;
    public final ComponentListener owner;

    public FocusLossHandler(FocusState focusState, ComponentListener owner) {
        this.focusState = focusState;
        this.owner = owner;
    }

    /** Whether audio focus is currently held. */
    public static final class FocusState {
        public boolean active;
    }
}
