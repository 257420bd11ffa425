package audio;

import app.accessibility.ComponentListener;

/** The audio sink's callback into the player (Media3 MediaCodecAudioRenderer.AudioSinkListener). */
public final class SinkCallback {
    public final ComponentListener listener;

    public SinkCallback(ComponentListener listener) {
        this.listener = listener;
    }
}
