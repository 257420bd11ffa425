/*
 * Pairs a cue with its start and end times in microseconds.
 */
package app.cue;

import app.text.Cue;

/**
 * A cue with its start and end time (Media3 WebvttCueInfo).
 */
public final class TimedCue {
    public final Cue cue;
    /**
     * CueComparator sorts on this field alone.
     */
    public final long startTimeUs;
    public final long endTimeUs;

    public TimedCue(Cue cue, long startTimeUs, long endTimeUs) {
        this.cue = cue;
        this.startTimeUs = startTimeUs;
        this.endTimeUs = endTimeUs;
    }
}
