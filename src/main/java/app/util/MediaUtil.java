package app.util;

import android.os.Handler;

import androidx.media3.common.util.Util;

/**
 * Media helpers (Media3 Util).
 */
public final class MediaUtil {
    public static final String INFO = Util.DEVICE_DEBUG_INFO;

    private MediaUtil() {
    }

    /** The index of the first value above (or, if inclusive, equal to) value; array.length when none. */
    public static int binarySearchCeil(long[] array, long value, boolean inclusive) {
        return Util.binarySearchCeil(array, value, inclusive, false);
    }

    /** A handler on the current thread's looper, or the main looper when the thread has none. */
    public static Handler createHandler(Handler.Callback callback) {
        return Util.createHandlerForCurrentOrMainLooper(callback);
    }
}
