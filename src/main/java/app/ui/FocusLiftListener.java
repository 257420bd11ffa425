/*
 * Focus listener that lifts a LinearLayout by liftY and liftZ when it gains focus and returns it
 * to zero when focus leaves. After moving the layout it forwards the event to an optional
 * delegate. The view passed to onFocusChange is only forwarded; the translation always applies to
 * target.
 */
package app.ui;

import android.view.View;
import android.view.animation.PathInterpolator;
import android.widget.LinearLayout;

public final class FocusLiftListener implements View.OnFocusChangeListener {
    public final View.OnFocusChangeListener delegate;
    public final float liftY;
    public final float liftZ;
    public final LinearLayout target;

    public FocusLiftListener(final LinearLayout layout, final float y, final float z, final View.OnFocusChangeListener next) {
        target = layout;
        liftY = y;
        liftZ = z;
        delegate = next;
    }

    @Override
    public final void onFocusChange(final View view, final boolean focused) {
        PathInterpolator interpolator = MotionUtils.STANDARD;
        android.view.ViewPropertyAnimator animator = target.animate();
        // Cancelling first keeps quick focus changes from running two animations on the same
        // layout at once.
        animator.cancel();
        float translationY = focused ? liftY : 0.0f;
        float translationZ = focused ? liftZ : 0.0f;
        
        // With animations turned off, the change is applied at once and the vertical offset stays
        // 0. For example, liftY -6 and liftZ 4 on focus give Y 0 and Z 4, so only elevation
        // changes.
        if (!MotionUtils.animationsEnabled(target.getContext())) {
            target.setTranslationY(0.0f);
            target.setTranslationZ(translationZ);
        } else {
            // The lift and the drop both take 140 ms on the shared MotionUtils.STANDARD curve.
            target.animate()
                    .translationY(translationY)
                    .translationZ(translationZ)
                    .setStartDelay(0L)
                    .setDuration(140L)
                    .setInterpolator(interpolator)
                    .withEndAction(null)
                    .start();
        }
        // The delegate runs after the animation is set up and is called on both focus gain and
        // focus loss.
        if (delegate != null) {
            delegate.onFocusChange(view, focused);
        }
    }
}
