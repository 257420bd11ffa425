/*
 * A mutable set of fields that Format's constructor copies when it is built.
 */
package app.media;

/**
 * Builds a Format (Media3 Format.Builder); starts empty or from an existing format.
 */
public final class FormatBuilder {
    /**
     * A new builder starts with Long.MAX_VALUE; a builder made from a Format takes that format's
     * offset instead.
     */
    public long subsampleOffsetUs = Long.MAX_VALUE;
    public String containerMimeType;
    public String sampleMimeType;

    public FormatBuilder() {
    }

    public FormatBuilder(Format format) {
        this.subsampleOffsetUs = format.subsampleOffsetUs;
        this.containerMimeType = format.containerMimeType;
        this.sampleMimeType = format.sampleMimeType;
    }
}
