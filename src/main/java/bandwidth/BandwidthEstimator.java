package bandwidth;

import android.content.Context;

/** Estimates bandwidth from transferred bytes, reset per network type (Media3 DefaultBandwidthMeter). */
public final class BandwidthEstimator {
    /** Initial estimate in bits per second for an unknown network type. */
    public static final long DEFAULT_INITIAL_BITRATE_ESTIMATE = 1000000L;

    public final Context context;
    public final boolean resetOnNetworkChange;
    public final PercentileWindow percentile = new PercentileWindow();
    public int networkType;
    public String countryCode;
    public long bitrateEstimate;
    public int activeStreams;
    public long sampleStartMs;
    public long sampleBytes;
    public long totalBytes;
    public long totalElapsedMs;
    public long lastReportedBitrate;

    public BandwidthEstimator(Context context, boolean resetOnNetworkChange) {
        this.context = context;
        this.resetOnNetworkChange = resetOnNetworkChange;
    }

    public long initialEstimateFor(int networkType) {
        return DEFAULT_INITIAL_BITRATE_ESTIMATE;
    }

    /** Records the latest sample (elapsed ms, bytes) and the estimate it gave. */
    public void notifySample(int elapsedMs, long bytes, long bitrate) {
        this.lastReportedBitrate = bitrate;
    }
}
