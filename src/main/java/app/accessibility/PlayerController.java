/*
 * Wraps one ExoPlayer built from the given builder and forwards every Player call to it, adding
 * the helper methods the app calls. Thread checks compare against the player's application looper.
 * The volume field mirrors what the player reports after each setVolume, so reading it needs no
 * player call.
 */
package app.accessibility;

import android.os.Looper;

import androidx.media3.common.ForwardingPlayer;
import androidx.media3.common.MediaItem;
import androidx.media3.exoplayer.ExoPlayer;

import java.util.ArrayList;
import java.util.List;

/**
 * The app's player: the served Media3 ExoPlayer under the names the app code drives it by. It is a
 * Media3 Player, so PlayerView.setPlayer takes it and listeners get the real player's events.
 */
public final class PlayerController extends ForwardingPlayer {
    public final ExoPlayer exoPlayer;
    /** The player volume as last set: 1 is full, 0 muted. */
    public float volume = 1f;

    public PlayerController(ExoPlayer.Builder builder) {
        // ExoPlayer.Builder.build may be called only once, so a builder serves one controller;
        // exoPlayer below is this same wrapped instance, cast.
        super(builder.build());
        this.exoPlayer = (ExoPlayer) getWrappedPlayer();
    }

    /** Throws IllegalStateException when called from a thread other than the player's own. */
    public void checkThread() {
        // A thread without a looper sees null here, which never equals the application looper, so
        // it also throws.
        if (Looper.myLooper() != getApplicationLooper()) {
            throw new IllegalStateException("Player is accessed on the wrong thread");
        }
    }

    /**
     * The items to set as the playlist. The player's media source factory (with the app's load
     * error policy) turns them into media sources when they are set.
     */
    public ArrayList<MediaItem> createMediaSources(List<MediaItem> items) {
        // The list is copied, so changes the caller makes to its own list afterwards do not reach
        // the playlist.
        return new ArrayList<>(items);
    }

    /**
     * Replaces the playlist. With resetPosition the default position of the first item is used,
     * otherwise startIndex at startPositionMs.
     */
    public void setMediaSources(List<MediaItem> items, int startIndex, long startPositionMs, boolean resetPosition) {
        if (resetPosition) {
            // startIndex and startPositionMs are ignored on this path.
            setMediaItems(items, true);
        } else {
            setMediaItems(items, startIndex, startPositionMs);
        }
    }

    /** The reason (1 = user request) is the one every caller passes; Media3 sets it itself. */
    public void setPlayWhenReady(int reason, boolean playWhenReady) {
        setPlayWhenReady(playWhenReady);
    }

    /** True while playback is not wanted (paused by the user or never started). */
    public boolean isPaused() {
        return !getPlayWhenReady();
    }

    @Override
    public void setVolume(float volume) {
        super.setVolume(volume);
        // The value is read back from the player rather than stored from the argument, so the
        // field matches what the player holds.
        this.volume = getVolume();
    }
}
