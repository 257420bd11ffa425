package app.accessibility;

/** The audio track configuration an audio sink reports (Media3 AudioSink.AudioTrackConfig). */
public final class DefaultValues {
}
