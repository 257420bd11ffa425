/*
 * Thin static wrappers over Media3's Util: one names a track type, the other reads the current
 * display mode size in pixels from a context.
 */
package util;

import android.content.Context;
import android.graphics.Point;

import androidx.media3.common.util.Util;

/**
 * Device and track-type helpers, as Media3's Util gives them.
 */
public final class DeviceUtil {
    private DeviceUtil() {
    }

    public static String trackTypeName(int trackType) {
        return Util.getTrackTypeString(trackType);
    }

    /** The current display mode size in pixels. */
    public static Point displaySize(Context context) {
        return Util.getCurrentDisplayModeSize(context);
    }
}
