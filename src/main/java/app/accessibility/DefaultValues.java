package app.accessibility;

/** The audio track configuration an audio sink reports (Media3 AudioSink.AudioTrackConfig). */
public final class DefaultValues {
    public final int encoding;
    public final int sampleRate;
    public final int channelConfig;
    public final int bufferSize;

    public DefaultValues(int encoding, int sampleRate, int channelConfig, int bufferSize) {
        this.encoding = encoding;
        this.sampleRate = sampleRate;
        this.channelConfig = channelConfig;
        this.bufferSize = bufferSize;
    }
}
