/*
 * Holds the mutable state of a speed and pitch changer: the requested rates, the pending formats
 * beside the active ones, and the working and output buffers.
 */
package app.audioproc;

import java.nio.ByteBuffer;

/**
 * Changes the speed and pitch of PCM audio (Media3 SonicAudioProcessor).
 */
public final class SpeedProcessor implements AudioProcessor {
    public float speed;
    public float pitch;
    public PcmFormat pendingInputFormat;
    public PcmFormat pendingOutputFormat;
    public PcmFormat inputFormat;
    public PcmFormat outputFormat;
    public ByteBuffer buffer;
    public ByteBuffer outputBuffer;
    public int pendingOutputSampleRate;
}
