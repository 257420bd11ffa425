package app.source;

import app.media.Format;

import androidx.media3.datasource.DataSource;
import androidx.media3.datasource.DataSpec;

import java.util.Objects;

public abstract class TimedRequest extends BaseRequest {
    public final long segmentOffset;

    public TimedRequest(
            DataSource dataSource,
            DataSpec owner,
            Format format,
            int index,
            Object tag,
            long startUs,
            long endUs,
            long segmentOffset,
            String str) {
        // Every subclass is created with track type 1.
        super(dataSource, owner, 1, format, index, tag, startUs, endUs, str);
        // This check runs after super(), so a null format fails only after an id has already been
        // taken.
        Objects.requireNonNull(format);
        this.segmentOffset = segmentOffset;
    }
}
