/*
 * Holds the engine state that the playback-info and video tasks read and write: a replaceable
 * PlaybackState, pending acknowledgement counts, a masking index and position, and the current
 * video surface and frame size. currentIndex works out the item index from the masking fields or
 * from the current period.
 */
package app.accessibility;

import android.view.Surface;

import java.util.ArrayList;
import java.util.List;

import app.analytics.AnalyticsCollector;
import app.media.FrameSize;

import common.ListenerRegistry;

import media.Period;

/**
 * The engine's player state as the playback-info and video tasks reach it (part of Media3
 * ExoPlayerImpl): pending acknowledgements, masking, the current playback state and listeners.
 * The app plays through {@link PlayerController}.
 */
public final class PlayerImpl {
    public int pendingAcks;
    public int pendingReason;
    public boolean hasPendingReason;
    public PlaybackState playbackState;
    /**
     * -1 means no masking. Any other value takes precedence over the timeline when the current
     * index is resolved.
     */
    public int maskingIndex = -1;
    public long maskingPositionMs;
    public final List holders = new ArrayList();
    public final Period period = new Period();
    public final ListenerRegistry listeners = new ListenerRegistry();
    public final AnalyticsCollector analytics = new AnalyticsCollector();
    public FrameSize frameSize;
    public Object audioOutput;
    public Surface videoSurface;

    public PlayerImpl(PlaybackState playbackState) {
        this.playbackState = playbackState;
    }

    /** The index of the current item: the masked one while set or the timeline is empty. */
    public int currentIndex() {
        // Example: a maskingIndex of 2 gives 2. With no masking and an empty timeline, max(0, -1)
        // gives 0.
        if (maskingIndex != -1 || playbackState.timeline.isEmpty()) {
            return Math.max(0, maskingIndex);
        }
        // Looks up the current period's uid in the timeline. A negative index is raised to 0, so
        // the result is never below 0.
        return Math.max(0, playbackState.timeline.getIndexOfPeriod(playbackState.periodId.periodUid));
    }

    /** Publishes a new playback state. */
    public void updateState(PlaybackState newState, int timelineChangeReason, boolean positionDiscontinuity,
            int discontinuityReason, long discontinuityPositionUs, int oldMaskingIndex, boolean repeatCurrentMediaItem) {
        this.playbackState = newState;
    }

    public void setVideoSurface(Surface surface) {
        this.videoSurface = surface;
    }
}
