package app.core;

import android.animation.ValueAnimator;
import android.view.View;

/**
 * Show/hide timing of the bundled player control view copy: the overflow show and hide animators
 * and the delayed hide that every interaction restarts.
 */
public class z_2 {
    public final View view;
    public final Runnable hideAction;
    public final long hideDelayMs;
    public ValueAnimator r;
    public ValueAnimator s;

    public z_2(View view, Runnable hideAction, long hideDelayMs) {
        this.view = view;
        this.hideAction = hideAction;
        this.hideDelayMs = hideDelayMs;
    }

    /** Restarts the delayed hide. */
    public void g() {
        view.removeCallbacks(hideAction);
        if (hideDelayMs > 0) {
            view.postDelayed(hideAction, hideDelayMs);
        }
    }
}
