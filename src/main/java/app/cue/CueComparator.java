/*
 * Sorts timed cues by start time, earliest first.
 */
package app.cue;

import java.util.Comparator;

/**
 * Orders timed cues by start time.
 */
public final class CueComparator implements Comparator {
    public final int kind;

    public CueComparator(int kind) {
        this.kind = kind;
    }

    @Override
    public int compare(Object first, Object second) {
        // Long.compare avoids the overflow a subtraction of two longs could give. Cues with equal
        // starts compare as 0, so a stable sort keeps their order.
        return Long.compare(((TimedCue) first).startTimeUs, ((TimedCue) second).startTimeUs);
    }
}
