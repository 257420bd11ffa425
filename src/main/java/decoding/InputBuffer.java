/*
 * Carries one sample's data, time and format to a decoder; the replacement mode is fixed at
 * construction, while the other fields are set for each sample.
 */
package decoding;

import java.nio.ByteBuffer;

import media.TrackFormat;

/**
 * One sample handed to a decoder (Media3's DecoderInputBuffer); mode 1 is the normal buffer
 * replacement mode.
 */
public class InputBuffer {
    public final int bufferReplacementMode;
    public ByteBuffer data;
    public long timeUs;
    public TrackFormat format;

    public InputBuffer(int bufferReplacementMode) {
        this.bufferReplacementMode = bufferReplacementMode;
    }
}
