/*
 * Holds the event sink and the most recent output configuration recorded through dispatch.
 */
package app.output;

import app.player.OutputConfig;

/** Passes video output events to the sink (Media3 VideoRendererEventListener.EventDispatcher). */
public final class OutputDispatcher {
    public final Object sink;
    public OutputConfig lastConfig;

    public OutputDispatcher(Object sink) {
        this.sink = sink;
    }

    /** Records the audio output configuration on the dispatcher, when there is one. */
    public static void dispatch(Object dispatcher, OutputConfig config) {
        // Any other object, including null, is ignored; a later call overwrites the stored config.
        if (dispatcher instanceof OutputDispatcher) {
            ((OutputDispatcher) dispatcher).lastConfig = config;
        }
    }
}
