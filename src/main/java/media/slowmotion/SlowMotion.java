/*
 * Holds a list of segments as a metadata entry that adds nothing to a builder and wraps no format
 * or bytes. The constructor rejects any list where a segment starts before the previous one ends,
 * so segments must be in ascending order and may touch but not overlap; an empty list is accepted.
 */
package media.slowmotion;

import java.util.ArrayList;

import common.Checks;

import app.media.Format;
import t.MetadataBuilder;
import t.MetadataEntry;

public final class SlowMotion implements MetadataEntry {
    public final ArrayList segments;

    public SlowMotion(ArrayList segments) {
        boolean overlapping = false;
        this.segments = segments;
        if (!segments.isEmpty()) {
            long previousEnd = ((Segment) segments.get(0)).endTimeMs;
            // Spans 0–1000 then 1000–2000 pass, since 1000 is not below 1000, while 0–1000 then
            // 500–2000 fail. The check runs once, on the list as given at construction.
            for (int i = 1; i < segments.size(); i++) {
                if (((Segment) segments.get(i)).startTimeMs < previousEnd) {
                    overlapping = true;
                    break;
                }
                previousEnd = ((Segment) segments.get(i)).endTimeMs;
            }
        }
        Checks.checkArgument(!overlapping);
    }

    @Override
    public final void populateMetadata(MetadataBuilder builder) {
    }

    @Override
    public final Format getWrappedFormat() {
        return null;
    }

    @Override
    public final byte[] getWrappedBytes() {
        return null;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        return obj != null && SlowMotion.class == obj.getClass() && this.segments.equals(((SlowMotion) obj).segments);
    }

    public final int hashCode() {
        return this.segments.hashCode();
    }

    public final String toString() {
        return "SlowMotion: segments=" + this.segments;
    }
}
