package codec;

/**
 * A decoder's identity (the bundled copy of Media3's MediaCodecInfo).
 */
public final class CodecInfo {
    public final String name;

    public CodecInfo(String name) {
        this.name = name;
    }
}
