package app.util;

import androidx.media3.common.C;

/**
 * Converts stream timestamps to playback times (Media3 TimestampAdjuster). C.TIME_UNSET
 * marks a value that is not known yet.
 */
public final class TimestampAdjuster {
    public long firstSampleTimestampUs;
    public long lastTimestampUs = C.TIME_UNSET;
    public long offsetUs = C.TIME_UNSET;

    public TimestampAdjuster(long firstSampleTimestampUs) {
        this.firstSampleTimestampUs = firstSampleTimestampUs;
    }

    public long getFirstSampleTimestampUs() {
        return firstSampleTimestampUs;
    }

    public long getTimestampOffsetUs() {
        return offsetUs;
    }
}
