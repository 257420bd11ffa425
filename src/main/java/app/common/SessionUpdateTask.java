/*
 * When run, writes the value captured at construction into target.appValue. Later changes to the
 * source therefore do not reach the write.
 */
package app.common;

import app.state.ThreadBoundValue;

/** Copies a value changed on the background thread to the app-thread side (kind 1). */
public final class SessionUpdateTask implements Runnable {
    public final ThreadBoundValue target;
    public final Object value;
    public final int kind;

    public SessionUpdateTask(ThreadBoundValue target, Object value, int kind) {
        this.target = target;
        this.value = value;
        this.kind = kind;
    }

    @Override
    public void run() {
        target.appValue = value;
    }
}
