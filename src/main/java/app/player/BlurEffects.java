package app.player;

import android.content.pm.PackageInstaller;
import android.graphics.RenderEffect;
import android.graphics.Shader;
import android.view.View;

/**
 * Static helpers for API 31 and later (the view blur, the update install session); callers check
 * the SDK level first.
 */
public final class BlurEffects {
    private BlurEffects() {
    }

    /** A Gaussian blur with the given radii in pixels, clamped at the edges. */
    public static RenderEffect createBlur(float radiusX, float radiusY) {
        // CLAMP repeats the edge pixels beyond the bounds, so the blurred edges do not fade to
        // transparent.
        return RenderEffect.createBlurEffect(radiusX, radiusY, Shader.TileMode.CLAMP);
    }

    /** Removes any render effect from the view, so it draws sharp again. */
    public static void prepareBlur(View view) {
        // Passing null clears any effect on the view, including one set earlier from a createBlur
        // result.
        view.setRenderEffect(null);
    }

    /** A self-update of this app needs no user confirmation where Android allows it. */
    public static void applyInstallParams(PackageInstaller.SessionParams params) {
        // This only requests that no confirmation be shown; the platform can still ask the user
        // when its conditions for skipping are not met.
        params.setRequireUserAction(PackageInstaller.SessionParams.USER_ACTION_NOT_REQUIRED);
    }
}
