/*
 * Holds one time in microseconds with the byte position a seek to it starts reading from.
 */
package app.extractor;

/**
 * A time and the byte position to seek to for it (Media3 SeekPoint).
 */
public final class SeekPoint {
    /**
     * The start of the stream, with time and position both zero.
     */
    public static final SeekPoint START = new SeekPoint(0, 0);

    public final long timeUs;
    public final long position;

    public SeekPoint(long timeUs, long position) {
        this.timeUs = timeUs;
        this.position = position;
    }
}
