package audio;

import app.player.WorkerTask;

/** The audio output whose capabilities a routing change updates. */
public final class AudioOutput {
    public WorkerTask worker;
}
