/*
 * Defines time-to-position mapping for seeking within a stream.
 */
package app.extractor;

/**
 * Maps times to stream positions (Media3 SeekMap).
 */
public interface SeekMap {
    boolean isSeekable();

    /** Whether there are cue points to seek by. */
    boolean hasCuePoints();

    SeekPoints getSeekPoints(long timeUs);

    long getDurationUs();
}
