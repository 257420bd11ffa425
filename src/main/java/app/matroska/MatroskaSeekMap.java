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
     * j is the total duration in microseconds. j2 + j3 is used as the byte end of the last chunk.
     */
    public MatroskaSeekMap(SparseArray sparseArray, long j, int i, long j2, long j3) {
        this.cuePointsByTrack = sparseArray;
        this.durationUs = j;
        this.trackId = i;
        List list = (List) sparseArray.get(i);
        ChunkIndex chunkIndex;
        // A missing or empty cue list for trackId leaves index null, and every seek then resolves
        // to the start.
        if (list != null && !list.isEmpty()) {
            int size = list.size();
            int[] iArr = new int[size];
            long[] jArr = new long[size];
            long[] jArr2 = new long[size];
            long[] jArr3 = new long[size];
            for (int i1 = 0; i1 < size; i1++) {
                CuePoint cuePoint = (CuePoint) list.get(i1);
                jArr3[i1] = cuePoint.timeUs;
                jArr[i1] = cuePoint.clusterPosition;
            }
            int i2 = size - 1;
            // Each chunk spans to the next cue point, so cues must be in ascending order.
            // Positions 1000 and 5000 give a 4000-byte chunk, narrowed to int.
            for (int i3 = 0; i3 < i2; i3++) {
                int i4 = i3 + 1;
                iArr[i3] = (int) (jArr[i4] - jArr[i3]);
                jArr2[i3] = jArr3[i4] - jArr3[i3];
            }
            // Cues at or after the duration are dropped from the end, but the first cue is always
            // kept.
            while (i2 > 0 && jArr3[i2] >= this.durationUs) {
                i2--;
            }
            // The last kept cue point spans to the end of the segment and the total duration.
            iArr[i2] = (int) (j2 + j3 - jArr[i2]);
            // With a 60 s duration and a last kept cue at 50 s, the final chunk lasts 10 s.
            jArr2[i2] = this.durationUs - jArr3[i2];
            // All four arrays are cut to the same length, i2 + 1.
            if (i2 < size - 1) {
                AppLog.warn("MatroskaExtractor", "Discarding trailing cue points with timestamps greater than total duration.");
                int i5 = i2 + 1;
                iArr = Arrays.copyOf(iArr, i5);
                jArr = Arrays.copyOf(jArr, i5);
                jArr2 = Arrays.copyOf(jArr2, i5);
                jArr3 = Arrays.copyOf(jArr3, i5);
            }
            chunkIndex = new ChunkIndex(iArr, jArr, jArr2, jArr3);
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
        List list = (List) this.cuePointsByTrack.get(this.trackId);
        return (list == null || list.isEmpty()) ? false : true;
    }

    @Override
    public final SeekPoints getSeekPoints(long j) {
        ChunkIndex chunkIndex = this.index;
        if (chunkIndex != null) {
            return chunkIndex.getSeekPoints(j);
        }
        SeekPoint seekPoint = SeekPoint.START;
        return new SeekPoints(seekPoint, seekPoint);
    }

    @Override
    public final long getDurationUs() {
        return this.durationUs;
    }
}
