/*
 * Writes an error message and its throwable to the Android log at error level.
 */
package common;

import android.util.Log;

/** Error logging. */
public final class Logger {
    private Logger() {
    }

    public static void error(String tag, String message, Throwable error) {
        Log.e(tag, message, error);
    }
}
