package app.accessibility;

/** Decoder counters of a renderer; callers only synchronize on it (Media3 DecoderCounters). */
public final class RenderStats {
}
