/*
 * Forwards a tagged debug message to Media3's Log.d.
 */
package util;

import androidx.media3.common.util.Log;

/**
 * Debug logging through Media3's Log.
 */
public final class DebugLog {
    private DebugLog() {
    }

    public static void debug(String tag, String message) {
        Log.d(tag, message);
    }
}
