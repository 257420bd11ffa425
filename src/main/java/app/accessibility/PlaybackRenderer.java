/*
 * Lets a renderer accept typed messages and fail with a PlaybackException.
 */
package app.accessibility;

/** A renderer that takes messages from the playback thread (Media3 Renderer's message target). */
public interface PlaybackRenderer {
    void handleMessage(int messageType, Object payload) throws PlaybackException;
}
