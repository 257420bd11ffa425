/*
 * Holds one playback-info object with mutable fields a caller fills in: how many acknowledgements
 * it carries and an optional reason.
 */
package app.accessibility;

/** A playback-info update from the playback thread (Media3 ExoPlayerImplInternal.PlaybackInfoUpdate). */
public final class PlaybackUpdate {
    public final Object playbackInfo;
    public int acks;
    public boolean hasReason;
    public int reason;

    public PlaybackUpdate(Object playbackInfo) {
        this.playbackInfo = playbackInfo;
    }
}
