/*
 * Turns off decor fitting and makes both bars transparent so content draws beneath them;
 * setDecorFitsSystemWindows exists only from API 30, so callers must check the version first.
 */
package runtime;

import android.graphics.Color;
import android.view.Window;

/**
 * Draws the window edge to edge on API 30 and later; the root view pads itself for the system bars
 * (WindowInsetsPadder).
 */
public final class WindowHelper {
    private WindowHelper() {
    }

    public static void configure(Window window) {
        window.setDecorFitsSystemWindows(false);
        window.setStatusBarColor(Color.TRANSPARENT);
        window.setNavigationBarColor(Color.TRANSPARENT);
    }
}
