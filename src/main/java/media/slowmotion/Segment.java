/*
 * Immutable time span with a speed divisor. The constructor needs start strictly before end:
 * Segment(4, 0, 1000) is accepted, while equal or reversed times fail the argument check. The
 * divisor itself is not checked. Equality and hashing use all three fields.
 */
package media.slowmotion;

import java.util.Objects;

import common.Checks;

public final class Segment {
    public final long endTimeMs;
    public final int speedDivisor;
    public final long startTimeMs;

    public Segment(int speedDivisor, long startTimeMs, long endTimeMs) {
        Checks.checkArgument(startTimeMs < endTimeMs);
        this.startTimeMs = startTimeMs;
        this.endTimeMs = endTimeMs;
        this.speedDivisor = speedDivisor;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj != null && Segment.class == obj.getClass()) {
            Segment segment = (Segment) obj;
            return this.startTimeMs == segment.startTimeMs && this.endTimeMs == segment.endTimeMs && this.speedDivisor == segment.speedDivisor;
        }
        return false;
    }

    @Override
    public final int hashCode() {
        // Objects.hash boxes the three fields and combines them in the order start, end, divisor.
        return Objects.hash(Long.valueOf(this.startTimeMs), Long.valueOf(this.endTimeMs), Integer.valueOf(this.speedDivisor));
    }

    public final String toString() {
        return "Segment: startTimeMs=" + this.startTimeMs + ", endTimeMs=" + this.endTimeMs + ", speedDivisor=" + this.speedDivisor;
    }
}
