package app.source;

import app.media.Format;

import app.upstream.DataSource;
import app.upstream.Owner;

import java.util.Objects;

public abstract class TimedRequest extends BaseRequest {
    public final long segmentOffset;

    public TimedRequest(
            DataSource dataSource,
            Owner owner,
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
