/*
 * Keeps the platform playback session it reports to, fixed at construction and never replaced.
 */
package analytics;

import android.media.metrics.PlaybackSession;

/** Reports playback metrics to the platform session (Media3 MediaMetricsListener). */
public final class MetricsReporter {
    public final PlaybackSession session;

    public MetricsReporter(PlaybackSession session) {
        this.session = session;
    }
}
