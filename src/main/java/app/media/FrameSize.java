package app.media;

/** The size of decoded video frames (Media3 VideoSize). */
public final class FrameSize {
}
