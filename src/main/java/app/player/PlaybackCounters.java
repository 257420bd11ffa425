package app.player;

/** Decoder counters of a video renderer; callers only synchronize on it (Media3 DecoderCounters). */
public final class PlaybackCounters {
}
