/*
 * Runnable that copies one value into an AudioSessionState's appValue when run.
 */
package common;

import state.AudioSessionState;

/** Copies a value changed on the background thread to the app-thread side (kind 0). */
public final class StateUpdateTask implements Runnable {
    public final AudioSessionState state;
    public final Object value;
    public final int kind;

    public StateUpdateTask(AudioSessionState state, Object value, int kind) {
        this.state = state;
        this.value = value;
        this.kind = kind;
    }

    @Override
    public void run() {
        // kind is not consulted; every run overwrites appValue with value.
        state.appValue = value;
    }
}
