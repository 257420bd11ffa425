/*
 * A static device string plus millisecond-to-microsecond and overflow-safe addition helpers.
 */
package util;

import android.os.Build;

import androidx.media3.common.C;

/** Device facts and time arithmetic for the engine copies. */
public final class Constants {
    /** Device, model, manufacturer and API level, for logs. */
    public static final String INFO = Build.DEVICE + ", " + Build.MODEL + ", " + Build.MANUFACTURER + ", " + Build.VERSION.SDK_INT;

    private Constants() {
    }

    /** Milliseconds to microseconds; the unset and end-of-source markers are kept. */
    public static long msToUs(long timeMs) {
        // Example: 1500 ms gives 1,500,000 us. C.TIME_UNSET and Long.MIN_VALUE are returned as
        // they are, so these markers survive conversion.
        return (timeMs == C.TIME_UNSET || timeMs == Long.MIN_VALUE) ? timeMs : timeMs * 1000L;
    }

    /** a + b, or Long.MAX_VALUE / Long.MIN_VALUE where the sum overflows. */
    public static long saturatedAdd(long a, long b) {
        long result = a + b;
        // Overflow happened only when the sum's sign differs from both inputs. Example:
        // Long.MAX_VALUE + 1 wraps to Long.MIN_VALUE, both XORs are negative, and the wrapped
        // result is negative, so MAX_VALUE is returned.
        if (((a ^ result) & (b ^ result)) < 0) {
            return result < 0 ? Long.MAX_VALUE : Long.MIN_VALUE;
        }
        return result;
    }
}
