/*
 * An immutable snapshot of playback: the timeline, the current period, and two positions in
 * microseconds, the one last requested and the latest one known. PlayerImpl replaces the whole
 * snapshot rather than changing it.
 */
package app.accessibility;

import media.Timeline;

import source.MediaPeriodId;

/** The engine's playback state: timeline, period and positions (Media3 PlaybackInfo). */
public final class PlaybackState {
    public final Timeline timeline;
    public final MediaPeriodId periodId;
    public final long requestedPositionUs;
    public final long latestPositionUs;

    public PlaybackState(Timeline timeline, MediaPeriodId periodId, long requestedPositionUs, long latestPositionUs) {
        this.timeline = timeline;
        this.periodId = periodId;
        this.requestedPositionUs = requestedPositionUs;
        this.latestPositionUs = latestPositionUs;
    }
}
