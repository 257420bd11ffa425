/*
 * Holds the listener given at construction; nothing here calls onFrame itself.
 */
package video;

/** Tells its listener when a video frame is due. */
public final class FrameScheduler {
    public final Listener listener;

    public FrameScheduler(Listener listener) {
        this.listener = listener;
    }

    /** Told about each due frame. */
    public interface Listener {
        void onFrame();
    }
}
