package app.player;

/** Decoder counters of a video renderer; updated under its own lock (Media3 DecoderCounters). */
public final class PlaybackCounters {
    public int renderedOutputBufferCount;
    public int droppedBufferCount;
}
