package extractor;

/** Where in a stream each time can be found (Media3 SeekMap). */
public final class StreamMap {
    public final long durationUs;
    public final boolean seekable;

    public StreamMap(long durationUs, boolean seekable) {
        this.durationUs = durationUs;
        this.seekable = seekable;
    }
}
