/*
 * Decides whether UI motion should play and runs a standard entry animation. animateIn checks
 * animationsEnabled on each call. A reduced-motion preference, disabled system animators, a zero
 * animator duration scale or power-save mode each make the view snap straight to its final state.
 */
package app.ui;

import android.animation.ValueAnimator;
import android.content.Context;
import android.os.Build;
import android.os.PowerManager;
import android.provider.Settings;
import android.view.View;
import android.view.animation.PathInterpolator;

import app.content.HiddenSectionStore;

public abstract class MotionUtils {
    public static final PathInterpolator STANDARD = new PathInterpolator(0.20f, 0f, 0f, 1f);

    /** True unless the user asked for reduced motion, the system has animations off, or power-save is on. */
    public static boolean animationsEnabled(Context context) {
        if (new HiddenSectionStore(context).prefs.getBoolean("reduced_motion", false)) {
            return false;
        }
        if (Build.VERSION.SDK_INT >= 26 && !ValueAnimator.areAnimatorsEnabled()) {
            return false;
        }
        if (Settings.Global.getFloat(context.getContentResolver(),
                Settings.Global.ANIMATOR_DURATION_SCALE, 1f) == 0f) {
            return false;
        }
        PowerManager power = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        // A missing PowerManager counts as power-save being off.
        return power == null || !power.isPowerSaveMode();
    }

    /** Fades a view in while sliding it up from the given offset in dips. */
    public static void animateIn(View view, float fromDips) {
        // Cancelling any running animation and resetting scale first means the new animation
        // starts from a known state.
        view.animate().cancel();
        view.setScaleX(1f);
        view.setScaleY(1f);
        if (!animationsEnabled(view.getContext())) {
            view.setAlpha(1f);
            view.setTranslationY(0f);
            return;
        }
        view.setAlpha(0f);
        // Example: fromDips 16 at density 2.0 starts the view 32px below its resting place.
        view.setTranslationY(fromDips * view.getResources().getDisplayMetrics().density);
        view.animate().alpha(1f).translationY(0f).setStartDelay(0)
                .setDuration(220)
                .setInterpolator(STANDARD).withEndAction(null).start();
    }

}
