/*
 * An immutable track format holding a subsample offset and two MIME types. It is built from a
 * FormatBuilder, and buildUpon turns it back into a builder when fields need to change.
 */
package app.media;

/**
 * The format of a media track (Media3 Format); media.Format and t.Format are this class.
 */
public final class Format {
    public final long subsampleOffsetUs;
    public final String containerMimeType;
    public final String sampleMimeType;

    public Format(FormatBuilder builder) {
        this.subsampleOffsetUs = builder.subsampleOffsetUs;
        this.containerMimeType = builder.containerMimeType;
        this.sampleMimeType = builder.sampleMimeType;
    }

    /**
     * The builder copies all three fields, so building it again without changes gives a Format
     * with equal values.
     */
    public FormatBuilder buildUpon() {
        return new FormatBuilder(this);
    }
}
