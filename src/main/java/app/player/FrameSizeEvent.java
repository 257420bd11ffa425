/*
 * An immutable wrapper that carries one FrameSize to listeners, stored as given.
 */
package app.player;

import app.media.FrameSize;

/** The video-size-changed event sent to player listeners. */
public final class FrameSizeEvent {
    public final FrameSize frameSize;

    public FrameSizeEvent(FrameSize frameSize) {
        this.frameSize = frameSize;
    }
}
