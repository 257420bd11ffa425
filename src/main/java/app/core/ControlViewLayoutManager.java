/*
 * Keeps the auto-hide timing of the player controls. Every interaction calls resetHideCallbacks,
 * which cancels any pending hide and posts a new one after hideDelayMs. The overflow animators are
 * held here for callers to run.
 */
package app.core;

import android.animation.ValueAnimator;
import android.view.View;

/**
 * Show/hide timing of the bundled player control view copy: the overflow show and hide animators
 * and the delayed hide that every interaction restarts.
 */
public class ControlViewLayoutManager {
    public final View view;
    public final Runnable hideAction;
    public final long hideDelayMs;
    public ValueAnimator overflowShowAnimator;
    public ValueAnimator overflowHideAnimator;

    public ControlViewLayoutManager(View view, Runnable hideAction, long hideDelayMs) {
        this.view = view;
        this.hideAction = hideAction;
        this.hideDelayMs = hideDelayMs;
    }

    /** Restarts the delayed hide. */
    public void resetHideCallbacks() {
        // The earlier hide is removed first, so only one is ever pending; without this, taps would
        // stack several hides and the oldest would still fire early.
        view.removeCallbacks(hideAction);
        // A delay of zero or less leaves no hide posted, so the controls stay until hidden some
        // other way; with 3000 ms they hide three seconds after the last interaction.
        if (hideDelayMs > 0) {
            view.postDelayed(hideAction, hideDelayMs);
        }
    }
}
