/*
 * Delegates to Media3's Util.msToUs: every other value is multiplied by 1000, so 1500 ms becomes
 * 1500000 µs.
 */
package shared;

import androidx.media3.common.util.Util;

/**
 * Time conversions of the bundled Media3 copies.
 */
public final class Constants {
    private Constants() {
    }

    /** Milliseconds to microseconds; C.TIME_UNSET and C.TIME_END_OF_SOURCE pass unchanged. */
    public static long toMicros(long timeMs) {
        return Util.msToUs(timeMs);
    }
}
