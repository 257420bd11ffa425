package app.player;

/** An audio output configuration (Media3 AudioSink.AudioTrackConfig). */
public final class OutputConfig {
    public final int encoding;
    public final int sampleRate;
    public final int channelConfig;

    public OutputConfig(int encoding, int sampleRate, int channelConfig) {
        this.encoding = encoding;
        this.sampleRate = sampleRate;
        this.channelConfig = channelConfig;
    }
}
