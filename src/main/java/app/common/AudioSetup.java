/*
 * start opens the condition variable, so threads blocked on ready return and later waits pass at
 * once.
 */
package app.common;

import android.os.ConditionVariable;

/** Opens once the audio manager is known, releasing whoever waits for it. */
public final class AudioSetup {
    public final ConditionVariable ready = new ConditionVariable();

    public void start() {
        ready.open();
    }
}
