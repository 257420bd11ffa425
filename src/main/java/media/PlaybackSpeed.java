/*
 * speedFactor is speed times 1000, rounded: 1.5f gives 1500 and 0.25f gives 250, while DEFAULT
 * (1f) gives 1000.
 */
package media;

/** Playback speed (Media3 PlaybackParameters). */
public final class PlaybackSpeed {
    public static final PlaybackSpeed DEFAULT = new PlaybackSpeed(1f);

    public final float speed;
    /** Media microseconds per millisecond of playout at this speed. */
    public final int speedFactor;

    public PlaybackSpeed(float speed) {
        this.speed = speed;
        this.speedFactor = Math.round(speed * 1000f);
    }
}
