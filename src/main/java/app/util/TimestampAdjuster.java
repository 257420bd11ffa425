package app.util;

/**
 * Converts stream timestamps to playback times (Media3 TimestampAdjuster). -9223372036854775807
 * (C.TIME_UNSET) marks a value that is not known yet.
 */
public final class TimestampAdjuster {
    public long firstSampleTimestampUs;
    public long lastTimestampUs = -9223372036854775807L;
    public long offsetUs = -9223372036854775807L;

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
