package app.media;

/** The size of decoded video frames (Media3 VideoSize). */
public final class FrameSize {
    public final int width;
    public final int height;

    public FrameSize(int width, int height) {
        this.width = width;
        this.height = height;
    }
}
