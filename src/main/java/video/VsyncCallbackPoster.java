/*
 * Records the frame time of the latest vsync it is given. It keeps the choreographer but does not
 * post itself to it.
 */
package video;

import android.view.Choreographer;

/** Samples the display's vsync time each frame (Media3 VideoFrameReleaseHelper). */
public final class VsyncCallbackPoster implements Choreographer.VsyncCallback {
    public final Choreographer choreographer;
    public long sampledVsyncTimeNs;

    public VsyncCallbackPoster(Choreographer choreographer) {
        this.choreographer = choreographer;
    }

    @Override
    public void onVsync(Choreographer.FrameData data) {
        // Nanoseconds on the System.nanoTime base; the field stays 0 until the first callback.
        sampledVsyncTimeNs = data.getFrameTimeNanos();
    }
}
