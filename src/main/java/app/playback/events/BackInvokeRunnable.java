/*
 * Adapts a plain Runnable to the platform back-invoked callback, running it each time back is
 * invoked.
 */
package app.playback.events;

import android.window.OnBackInvokedCallback;

public final class BackInvokeRunnable implements OnBackInvokedCallback {
    public final Runnable action;

    public BackInvokeRunnable(Runnable action) {
        this.action = action;
    }

    @Override
    public void onBackInvoked() {
        action.run();
    }
}
