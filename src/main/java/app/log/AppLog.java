/*
 * A static warning helper; each call goes straight to Log.w with the caller's tag and message.
 */
package app.log;

import androidx.media3.common.util.Log;

/**
 * Logging through Media3's Log, which honours its log level.
 */
public final class AppLog {
    private AppLog() {
    }

    public static void warn(String tag, String message) {
        Log.w(tag, message);
    }
}
