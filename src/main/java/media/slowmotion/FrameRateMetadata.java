/*
 * Value object holding a capture frame rate and a temporal layer count, as a metadata entry that
 * adds nothing to a builder and wraps no format or bytes. Equality needs the exact same class and
 * equal fields, compared with ==, so frame rates must match exactly.
 */
package media.slowmotion;

import app.media.Format;
import t.MetadataBuilder;
import t.MetadataEntry;

public final class FrameRateMetadata implements MetadataEntry {
    public final float captureFrameRate;
    public final int temporalLayerCount;

    public FrameRateMetadata(float captureFrameRate, int temporalLayerCount) {
        this.captureFrameRate = captureFrameRate;
        this.temporalLayerCount = temporalLayerCount;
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
        if (obj == null || FrameRateMetadata.class != obj.getClass()) {
            return false;
        }
        FrameRateMetadata frameRateMetadata = (FrameRateMetadata) obj;
        return this.captureFrameRate == frameRateMetadata.captureFrameRate && this.temporalLayerCount == frameRateMetadata.temporalLayerCount;
    }

    public final int hashCode() {
        // Combines both fields as 31 * (527 + the float's hash) + the count, where 527 is 17 * 31.
        return (Float.valueOf(this.captureFrameRate).hashCode() + 527) * 31 + this.temporalLayerCount;
    }

    public final String toString() {
        return "smta: captureFrameRate=" + this.captureFrameRate + ", svcTemporalLayerCount=" + this.temporalLayerCount;
    }
}
