/*
 * Holds one cue entry: a time in microseconds, a cluster byte position and a block number. It is
 * ordered by time and compared for equality on all three values.
 */
package app.matroska;

import java.util.Objects;

public final class CuePoint implements Comparable {
    public final long blockNumber;
    public final long timeUs;
    public final long clusterPosition;

    /**
     * Parameters come in the order time, cluster position, block number, which differs from the
     * field order.
     */
    public CuePoint(long timeUs, long clusterPosition, long blockNumber) {
        this.timeUs = timeUs;
        this.clusterPosition = clusterPosition;
        this.blockNumber = blockNumber;
    }

    @Override
    public final int compareTo(Object obj) {
        // Only timeUs is compared, so two cue points with the same time but different positions
        // compare as 0 while equals returns false.
        return Long.compare(this.timeUs, ((CuePoint) obj).timeUs);
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof CuePoint)) {
            return false;
        }
        CuePoint cuePoint = (CuePoint) obj;
        return this.timeUs == cuePoint.timeUs && this.clusterPosition == cuePoint.clusterPosition && this.blockNumber == cuePoint.blockNumber;
    }

    @Override
    public final int hashCode() {
        return Objects.hash(Long.valueOf(this.timeUs), Long.valueOf(this.clusterPosition), Long.valueOf(this.blockNumber));
    }
}
