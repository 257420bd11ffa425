package app.player;

/** An audio output configuration (Media3 AudioSink.AudioTrackConfig). */
public final class OutputConfig {
}
