/*
 * An immutable value of sample rate, channel count and encoding. There is no equals override, so
 * the shared NOT_SET instance can only be recognised with ==.
 */
package app.audioproc;

/**
 * A PCM audio format (Media3 AudioProcessor.AudioFormat); NOT_SET has every value -1.
 */
public final class PcmFormat {
    public static final PcmFormat NOT_SET = new PcmFormat(-1, -1, -1);

    public final int sampleRate;
    public final int channelCount;
    public final int encoding;

    public PcmFormat(int sampleRate, int channelCount, int encoding) {
        this.sampleRate = sampleRate;
        this.channelCount = channelCount;
        this.encoding = encoding;
    }
}
