/*
 * Holds a stream's duration in microseconds.
 */
package extractor;

/** Where in a stream each time can be found (Media3 SeekMap). */
public final class StreamMap {
    public final long durationUs;

    public StreamMap(long durationUs) {
        this.durationUs = durationUs;
    }
}
