/*
 * A mutable pair of microsecond values, position and duration, with no checks.
 */
package app.timing;

/**
 * A playback position and duration in microseconds.
 */
public final class Timing {
    public long positionUs;
    public long durationUs;
}
