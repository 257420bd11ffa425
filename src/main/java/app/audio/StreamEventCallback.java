/*
 * A platform stream-event callback that carries the ContentTab it belongs to, which is fixed at
 * construction because the field is final.
 */
package app.audio;

import android.media.AudioTrack;

import app.core.ContentTab;

/**
 * Stream events of an offloaded audio track (Media3 DefaultAudioSink.StreamEventCallbackV29).
 */
public final class StreamEventCallback extends AudioTrack.StreamEventCallback {
    public final ContentTab owner;

    public StreamEventCallback(ContentTab owner) {
        this.owner = owner;
    }
}
