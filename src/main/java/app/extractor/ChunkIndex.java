/*
 * Keeps per-chunk parallel arrays, with index i describing chunk i in all four, and answers seek
 * requests from them.
 */
package app.extractor;

import androidx.media3.common.util.Util;

/**
 * Sizes, byte offsets, durations and start times of a stream's chunks (Media3 ChunkIndex).
 */
public final class ChunkIndex {
    public final int[] sizes;
    public final long[] offsets;
    public final long[] durationsUs;
    public final long[] timesUs;

    public ChunkIndex(int[] sizes, long[] offsets, long[] durationsUs, long[] timesUs) {
        this.sizes = sizes;
        this.offsets = offsets;
        this.durationsUs = durationsUs;
        this.timesUs = timesUs;
    }

    /** The start of the chunk holding timeUs and, unless that is exact or the last one, the next chunk. */
    public SeekPoints getSeekPoints(long timeUs) {
        // Finds the last chunk starting at or before timeUs. A time before the first chunk yields
        // index 0, so at least one chunk must exist. For example, with starts of 0, 2 and 4 s, a
        // request for 3 s picks index 1.
        int index = Util.binarySearchFloor(timesUs, timeUs, true, true);
        SeekPoint point = new SeekPoint(timesUs[index], offsets[index]);
        // Both points are the same when the chunk starts exactly at timeUs (for example 4 s), when
        // timeUs is before the first chunk, or when it is the last chunk. Otherwise, as for 3 s,
        // the second point is the 4 s chunk.
        if (point.timeUs >= timeUs || index == timesUs.length - 1) {
            return new SeekPoints(point, point);
        }
        return new SeekPoints(point, new SeekPoint(timesUs[index + 1], offsets[index + 1]));
    }
}
