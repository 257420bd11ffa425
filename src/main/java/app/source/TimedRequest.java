/*
 * Specialises BaseRequest for media loads, fixing the data type to media and adding a
 * segmentOffset.
 */
package app.source;

import app.media.Format;

import androidx.media3.common.C;
import androidx.media3.datasource.DataSource;
import androidx.media3.datasource.DataSpec;

import java.util.Objects;

public abstract class TimedRequest extends BaseRequest {
    public final long segmentOffset;

    public TimedRequest(
            DataSource dataSource,
            DataSpec dataSpec,
            Format format,
            int trackSelectionReason,
            Object trackSelectionData,
            long startUs,
            long endUs,
            long segmentOffset,
            String str) {
        // Every subclass loads media data.
        super(dataSource, dataSpec, C.DATA_TYPE_MEDIA, format, trackSelectionReason, trackSelectionData, startUs, endUs, str);
        // A null format is rejected here, after BaseRequest has already stored it.
        Objects.requireNonNull(format);
        this.segmentOffset = segmentOffset;
    }
}
