/*
 * Immutable holder of six buffering settings: five durations whose names say milliseconds, and one
 * keyframe flag. It checks nothing, so keeping the minimum below the maximum, or the values
 * non-negative, is up to the caller.
 */
package app.playback.events;

public final class LoadPolicy {
    public final int minBufferMs;
    public final int maxBufferMs;
    public final int bufferForPlaybackMs;
    public final int bufferForPlaybackAfterRebufferMs;
    public final int backBufferDurationMs;
    public final boolean retainBackBufferFromKeyframe;

    /**
     * Arguments are stored in the same order they are declared.
     */
    public LoadPolicy(int minBufferMs, int maxBufferMs, int bufferForPlaybackMs, int bufferForPlaybackAfterRebufferMs, int backBufferDurationMs, boolean retainBackBufferFromKeyframe) {
        this.minBufferMs = minBufferMs;
        this.maxBufferMs = maxBufferMs;
        this.bufferForPlaybackMs = bufferForPlaybackMs;
        this.bufferForPlaybackAfterRebufferMs = bufferForPlaybackAfterRebufferMs;
        this.backBufferDurationMs = backBufferDurationMs;
        this.retainBackBufferFromKeyframe = retainBackBufferFromKeyframe;
    }

    // The long argument is accepted but not stored.
    public LoadPolicy(int minBufferMs, long extra, int maxBufferMs, int bufferForPlaybackMs, boolean retainBackBufferFromKeyframe, int bufferForPlaybackAfterRebufferMs, int backBufferDurationMs) {
        // This constructor takes the same values in a different order: min, an ignored long, max,
        // playback, the flag, and then the two remaining durations. Most parameters are int, so
        // mixing up the two orders compiles but swaps fields silently.
        this.minBufferMs = minBufferMs;
        this.maxBufferMs = maxBufferMs;
        this.bufferForPlaybackMs = bufferForPlaybackMs;
        this.retainBackBufferFromKeyframe = retainBackBufferFromKeyframe;
        this.bufferForPlaybackAfterRebufferMs = bufferForPlaybackAfterRebufferMs;
        this.backBufferDurationMs = backBufferDurationMs;
    }
}
