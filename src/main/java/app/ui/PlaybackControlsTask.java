/*
 * Runs one of several player-overlay actions chosen by mode, either posted as a delayed callback
 * or run directly. Mode 0 updates the elapsed-time label every second, 1 fades the controls out, 2
 * turns a lingering buffering state into an error, 3 restarts playback, 4 toggles mute and 5
 * toggles play and pause. Any other mode hides the controls. The tasks share the overlay's playing
 * flag, retry count, player and timing fields, so each acts on whatever state the overlay holds
 * when it runs.
 */
package app.ui;

import android.os.SystemClock;
import android.view.View;

import androidx.media3.common.Player;

import java.util.Locale;

import app.accessibility.PlayerController;

public final class PlaybackControlsTask implements Runnable {
    public final int mode;
    public final PlayerOverlay overlay;

    public PlaybackControlsTask(PlayerOverlay playerOverlay, int i) {
        this.mode = i;
        this.overlay = playerOverlay;
    }

    @Override
    public final void run() {
        int i = this.mode;
        long segmentMs = 0;
        if (i != 0) {
            if (i == 1) {
                View view = this.overlay.controls;
                // While the controls have focus or playback is paused, they stay visible and the
                // hide is retried after 3 s. Otherwise they fade over 250 ms, or at once when
                // animations are off, and a mode 6 task then makes them invisible.
                if (view.hasFocus() || !this.overlay.playing) {
                    this.overlay.postDelayed(this.overlay.hideOverlayAction, 3000L);
                    return;
                } else {
                    view.animate().alpha(0.0f).setDuration(MotionUtils.animationsEnabled(this.overlay.getContext()) ? 250L : 0L).withEndAction(new PlaybackControlsTask(this.overlay, 6)).start();
                    return;
                }
            } else if (i == 2) {
                PlayerController playerController2 = this.overlay.player;
                // An error is raised only if the player still exists, playback is wanted and the
                // player is still buffering when this check runs. Any other state leaves playback
                // alone.
                if (playerController2 != null && this.overlay.playing && playerController2.getPlaybackState() == Player.STATE_BUFFERING) {
                    this.overlay.handlePlaybackError("The stream stopped responding. Select Retry or choose another stream.");
                    return;
                }
                return;
            } else if (i == 3) {
                // A null or empty url leaves nothing to retry, so the overlay is left untouched.
                if (this.overlay.url != null && !this.overlay.url.isEmpty()) {
                    this.overlay.retryCount = 0;
                    this.overlay.playing = true;
                    this.overlay.startPlayback();
                    return;
                }
                return;
            } else if (i == 4) {
                PlayerController playerController3 = this.overlay.player;
                if (playerController3 != null) {
                    playerController3.checkThread();
                    // Toggles between muted and full volume.
                    float volume = 0.0f;
                    if (playerController3.volume == 0.0f) {
                        volume = 1.0f;
                    }
                    playerController3.setVolume(volume);
                    return;
                }
                return;
            } else if (i != 5) {
                this.overlay.controls.setVisibility(View.INVISIBLE);
                return;
            } else if (this.overlay.playing) {
                this.overlay.playing = false;
                this.overlay.removeCallbacks(this.overlay.stallAction);
                PlayerController playerController4 = this.overlay.player;
                if (playerController4 != null) {
                    playerController4.checkThread();
                    playerController4.setPlayWhenReady(1, false);
                }
                this.overlay.updatePlayPauseIcon();
                this.overlay.updateKeepScreenOn();
                if (this.overlay.reconnecting) {
                    this.overlay.showError("Playback is paused. Select Retry to continue.");
                }
                this.overlay.showControls();
                return;
            } else {
                this.overlay.playing = true;
                this.overlay.updatePlayPauseIcon();
                PlayerController playerController = this.overlay.player;
                if (playerController != null) {
                    playerController.checkThread();
                    // Playback resumes in place only when the player has no error and is neither
                    // idle nor ended. Otherwise the stream is started again from scratch with the
                    // retry count reset.
                    if (playerController.getPlayerError() == null && this.overlay.player.getPlaybackState() != Player.STATE_IDLE && this.overlay.player.getPlaybackState() != Player.STATE_ENDED) {
                        PlayerController resumed = this.overlay.player;
                        resumed.checkThread();
                        resumed.setPlayWhenReady(1, true);
                    } else {
                        this.overlay.retryCount = 0;
                        this.overlay.startPlayback();
                    }
                }
                this.overlay.showControls();
                return;
            }
        }
        PlayerController playerController5 = this.overlay.player;
        if (playerController5 != null) {
            long elapsedRealtime = SystemClock.elapsedRealtime();
            // After 60 s of continuous playing in the current segment, the retry count resets, so
            // later failures count retries from zero again.
            if (this.overlay.startTime > 0) {
                playerController5 = this.overlay.player;
                if (playerController5.isPlaying() && elapsedRealtime - this.overlay.startTime >= 60000) {
                    this.overlay.retryCount = 0;
                }
            }
            this.overlay.updateKeepScreenOn();
            long playedMs = this.overlay.playedMs;
            // startTime 0 means no running segment, so only playedMs counts.
            if (this.overlay.startTime != 0) {
                segmentMs = elapsedRealtime - this.overlay.startTime;
            }
            // For example, playedMs 3,540,000 ms plus 65,000 ms elapsed gives 3605 s, shown as
            // "1:00:05". 125 s would show "2:05".
            long seconds = (playedMs + segmentMs) / 1000;
            if (seconds >= 3600) {
                this.overlay.timeLabel.setText(String.format(Locale.US, "%d:%02d:%02d", seconds / 3600, (seconds / 60) % 60, seconds % 60));
            } else {
                this.overlay.timeLabel.setText(String.format(Locale.US, "%d:%02d", seconds / 60, seconds % 60));
            }
            // The task reschedules itself every second through clockAction while a player exists.
            // With no player the chain of updates ends.
            this.overlay.postDelayed(this.overlay.clockAction, 1000L);
        }
    }
}
