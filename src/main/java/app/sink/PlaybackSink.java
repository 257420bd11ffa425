/*
 * Holds one listener, fixed at construction, to be told each new FrameSize through onFrameSize.
 */
package app.sink;

import app.media.FrameSize;

/** The video sink whose listener hears of frame size changes. */
public final class PlaybackSink {
    public final Listener listener;

    public PlaybackSink(Listener listener) {
        this.listener = listener;
    }

    /** Told of a new frame size. */
    public interface Listener {
        void onFrameSize(FrameSize frameSize);
    }
}
