/*
 * Turns one track's cue points into a ChunkIndex for seeking. The constructor derives each chunk's
 * byte size and duration from consecutive cue points and trims trailing cues at or past the total
 * duration. The query methods answer from that index, or fall back to a single start seek point
 * when the track has no cues.
 */
package app.matroska;

import android.util.SparseArray;

import java.util.Arrays;
import java.util.List;

import app.extractor.ChunkIndex;
import app.extractor.SeekMap;
import app.extractor.SeekPoint;
import app.extractor.SeekPoints;

import app.log.AppLog;

public final class MatroskaSeekMap implements SeekMap {
    public final SparseArray cuePointsByTrack;
    public final long durationUs;
    public final ChunkIndex index;
    public final int trackId;

    /**
     * segmentContentPosition + segmentContentSize is used as the byte end of the last chunk.
     */
    public MatroskaSeekMap(SparseArray cuePointsByTrack, long durationUs, int trackId, long segmentContentPosition, long segmentContentSize) {
        this.cuePointsByTrack = cuePointsByTrack;
        this.durationUs = durationUs;
        this.trackId = trackId;
        // A missing or empty list for trackId leaves index null, which makes isSeekable return
        // false.
        List list = (List) cuePointsByTrack.get(trackId);
        ChunkIndex chunkIndex;
        if (list != null && !list.isEmpty()) {
            int size = list.size();
            int[] sizes = new int[size];
            long[] offsets = new long[size];
            long[] durationsUs = new long[size];
            long[] timesUs = new long[size];
            for (int i = 0; i < size; i++) {
                CuePoint cuePoint = (CuePoint) list.get(i);
                timesUs[i] = cuePoint.timeUs;
                offsets[i] = cuePoint.clusterPosition;
            }
            int lastIndex = size - 1;
            // Each chunk runs from its cue to the next one, so the list is taken to be in
            // ascending time and position order. The last kept slot is filled after trimming.
            for (int i = 0; i < lastIndex; i++) {
                int next = i + 1;
                sizes[i] = (int) (offsets[next] - offsets[i]);
                durationsUs[i] = timesUs[next] - timesUs[i];
            }
            // Index 0 is never dropped. Example: cues at 0, 1000 and 2000 µs at positions 100, 500
            // and 900, with durationUs 1500 and a segment end of 2000, keep two chunks. Their
            // sizes are 400 and 1500 and their durations 1000 and 500.
            while (lastIndex > 0 && timesUs[lastIndex] >= this.durationUs) {
                lastIndex--;
            }
            // The last kept cue point spans to the end of the segment and the total duration.
            sizes[lastIndex] = (int) (segmentContentPosition + segmentContentSize - offsets[lastIndex]);
            durationsUs[lastIndex] = this.durationUs - timesUs[lastIndex];
            // All four arrays are cut to the same length, lastIndex + 1.
            if (lastIndex < size - 1) {
                AppLog.warn("MatroskaExtractor", "Discarding trailing cue points with timestamps greater than total duration.");
                int newLength = lastIndex + 1;
                sizes = Arrays.copyOf(sizes, newLength);
                offsets = Arrays.copyOf(offsets, newLength);
                durationsUs = Arrays.copyOf(durationsUs, newLength);
                timesUs = Arrays.copyOf(timesUs, newLength);
            }
            chunkIndex = new ChunkIndex(sizes, offsets, durationsUs, timesUs);
        } else {
            chunkIndex = null;
        }
        this.index = chunkIndex;
    }

    /**
     * Reports the stream as seekable when the cues give a chunk index.
     */
    @Override
    public final boolean isSeekable() {
        return this.index != null;
    }

    @Override
    public final boolean hasCuePoints() {
        // Reads the list again on each call instead of using index.
        List list = (List) this.cuePointsByTrack.get(this.trackId);
        return (list == null || list.isEmpty()) ? false : true;
    }

    @Override
    public final SeekPoints getSeekPoints(long timeUs) {
        ChunkIndex chunkIndex = this.index;
        if (chunkIndex != null) {
            return chunkIndex.getSeekPoints(timeUs);
        }
        // Without an index, both seek points are SeekPoint.START.
        SeekPoint seekPoint = SeekPoint.START;
        return new SeekPoints(seekPoint, seekPoint);
    }

    @Override
    public final long getDurationUs() {
        return this.durationUs;
    }
}
