package app.accessibility;

/** Decoder counters of a renderer; updated under its own lock (Media3 DecoderCounters). */
public final class RenderStats {
    public int renderedOutputBufferCount;
    public int skippedOutputBufferCount;
    public int droppedBufferCount;
}
