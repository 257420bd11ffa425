/*
 * Collects the engine objects and mutable playback settings that audio, surface and focus tasks
 * share: the context, audio session state, the playback-thread side and the analytics collector,
 * plus the current outputs and the last focus command. Setters only record values; nothing here
 * passes them on to a player.
 */
package app.accessibility;

import android.content.Context;

import analytics.EventCollector;

import state.AudioSessionState;

/**
 * The engine's player state as the audio-session, audio-sink, surface and audio-focus tasks reach
 * it (part of Media3 ExoPlayerImpl). The app plays through {@link PlayerController}.
 */
public final class PlayerFacade {
    public final Context context;
    public final AudioSessionState audioSessionState;
    public final PlayerInternal internalPlayer;
    public final EventCollector analytics;
    /** Receives audio renderer events. */
    public Object audioDispatcher;
    public Object videoOutput;
    public int playerCommand;
    public boolean playWhenReady;

    public PlayerFacade(Context context, AudioSessionState audioSessionState, PlayerInternal internalPlayer, EventCollector analytics) {
        this.context = context;
        this.audioSessionState = audioSessionState;
        this.internalPlayer = internalPlayer;
        this.analytics = analytics;
    }

    public void setVideoOutput(Object output) {
        this.videoOutput = output;
    }

    /** Applies an audio-focus command (3 = lose focus) to the play-when-ready state. */
    public void updateState(int playerCommand, boolean playWhenReady) {
        // Both values are overwritten together, so the stored pair always comes from the same
        // call.
        this.playerCommand = playerCommand;
        this.playWhenReady = playWhenReady;
    }
}
