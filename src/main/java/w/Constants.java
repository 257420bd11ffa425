/*
 * Exposes Media3's device debug string as LABEL; the private constructor blocks instances.
 */
package w;

import androidx.media3.common.util.Util;

/**
 * Shared constant text.
 */
public final class Constants {
    /** Device and library details for log lines (Media3 Util.DEVICE_DEBUG_INFO). */
    public static final String LABEL = Util.DEVICE_DEBUG_INFO;

    private Constants() {
    }
}
