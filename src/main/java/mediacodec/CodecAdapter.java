package mediacodec;

/**
 * A MediaCodec wrapped for a renderer (the bundled copy of Media3's MediaCodecAdapter).
 */
public interface CodecAdapter {
}
