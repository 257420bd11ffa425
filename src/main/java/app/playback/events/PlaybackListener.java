/*
 * Routes Media3 player callbacks to one of three owners, picked by the kind fixed at construction,
 * and acts by reading and writing that owner's fields directly. For kind 0 it hides controls after
 * seeks, tracks when playback started, saves progress, picks between retry and a terminal error,
 * and at the end of non-live media may start a next-episode countdown. For kind 1 it sums time
 * spent playing, shows a spinner while buffering and routes errors. Other kinds only refresh four
 * holder members when the available commands change. Callbacks whose switch has no cases do
 * nothing for any kind.
 */
package app.playback.events;

import android.os.Handler;
import android.os.SystemClock;
import android.util.Log;
import android.view.View;

import androidx.media3.ui.PlayerView;

import com.galtalix.player.PlayerActivity;

import app.content.NetworkClient;

import app.download.DownloadQueue;

import app.ui.PlayerOverlay;

import androidx.media3.common.Tracks;
import androidx.media3.common.MediaMetadata;
import androidx.media3.common.Metadata;
import androidx.media3.common.VideoSize;
import androidx.media3.common.PlaybackException;
import androidx.media3.common.PlaybackParameters;
import androidx.media3.common.DeviceInfo;
import androidx.media3.common.Player;
import androidx.media3.common.AudioAttributes;
import androidx.media3.common.MediaItem;
import androidx.media3.common.TrackSelectionParameters;
import androidx.media3.common.text.CueGroup;

import java.util.List;

/**
 * Player event listener shared by several owners: {@code kind} 0 serves a {@link PlayerActivity},
 * 1 a {@link PlayerOverlay}, any other value a {@code w.PlayerUiParts} holder.
 */
public final class PlaybackListener implements Player.Listener {
  /**
   * Chooses the branch in every callback; it must match the runtime type of target, or the cast in
   * a branch that casts throws ClassCastException.
   */
  public final int kind;
  /**
   * Kept as Object and cast again in each callback, so the listener holds a reference to its owner
   * for as long as the player keeps the listener.
   */
  public final Object target;

  public PlaybackListener(int kind, Object target) {
    this.kind = kind;
    this.target = target;
  }

  @Override
  public void onSurfaceSizeChanged(int first, int second) {
    switch (this.kind) {
    }
  }

  @Override
  public void onMediaItemTransition(MediaItem item, int value) {
    switch (this.kind) {
    }
  }

  @Override
  public void onPositionDiscontinuity(Player.PositionInfo oldPosition, Player.PositionInfo newPosition, int reason) {
    switch (this.kind) {
      case 0:
        // Only a seek hides the controls.
        if (reason == Player.DISCONTINUITY_REASON_SEEK) {
          PlayerActivity act = (PlayerActivity) this.target;
          act.hideControls();
        }
        return;
      default:
        return;
    }
  }

  @Override
  public void onMetadata(Metadata info) {
    switch (this.kind) {
    }
  }

  @Override
  public void onCues(CueGroup info) {
    switch (this.kind) {
    }
  }

  @Override
  public void onIsPlayingChanged(boolean isPlaying) {
    switch (this.kind) {
      case 0: {
        PlayerActivity act = (PlayerActivity) this.target;
        // Zero stands for not playing, so readers of playingSinceMs can tell a stopped player from
        // a start time.
        act.playingSinceMs = isPlaying ? SystemClock.elapsedRealtime() : 0L;
        if (isPlaying) {
          // delayed task tagged with the current playback token
          int token = act.playbackToken;
          act.handler.postDelayed(new b0.PlaybackTokenCheck(token, 2, this), 60000L);
        }
        return;
      }
      case 1: {
        PlayerOverlay overlay = (PlayerOverlay) this.target;
        long now = SystemClock.elapsedRealtime();
        if (isPlaying) {
          overlay.startTime = now;
        } else {
          // add the finished playing span to the total
          long since = overlay.startTime;
          // A zero start means no playing span is open, so a second pause adds nothing. Clearing
          // startTime afterwards stops the same span being counted twice. Example: startTime 5000,
          // now 8000, playedMs 1200 gives playedMs 4200.
          if (since > 0L) {
            overlay.playedMs = now - since + overlay.playedMs;
            overlay.startTime = 0L;
          }
        }
        return;
      }
      default:
        return;
    }
  }

  @Override
  public void onVideoSizeChanged(VideoSize info) {
    switch (this.kind) {
    }
  }

  @Override
  public void onRepeatModeChanged(int value) {
    switch (this.kind) {
    }
  }

  @Override
  public void onPlaybackParametersChanged(PlaybackParameters info) {
    switch (this.kind) {
    }
  }

  @Override
  public void onDeviceInfoChanged(DeviceInfo info) {
    switch (this.kind) {
    }
  }

  @Override
  public void onPlaybackSuppressionReasonChanged(int value) {
    switch (this.kind) {
    }
  }

  @Override
  public void onPlayerErrorChanged(PlaybackException error) {
    switch (this.kind) {
    }
  }

  @Override
  public void onTracksChanged(Tracks info) {
    switch (this.kind) {
    }
  }

  @Override
  public void onAudioSessionIdChanged(int value) {
    switch (this.kind) {
    }
  }

  @Override
  public void onAvailableCommandsChanged(Player.Commands info) {
    switch (this.kind) {
      case 0:
      case 1:
        break;
      default: {
        // Only owners other than 0 and 1 react here. The target must be a w.PlayerUiParts, or the cast
        // throws ClassCastException.
        w.PlayerUiParts holder = (w.PlayerUiParts) this.target;
        // The four members are refreshed in a fixed order on every change of available commands,
        // whatever the change was.
        holder.g.update();
        holder.h.update();
        holder.i.update();
        holder.j.update();
        break;
      }
    }
  }

  @Override
  public void onAudioAttributesChanged(AudioAttributes info) {
    switch (this.kind) {
    }
  }

  @Override
  public void onShuffleModeEnabledChanged(boolean flag) {
    switch (this.kind) {
    }
  }

  @Override
  public void onRenderedFirstFrame() {
    switch (this.kind) {
      case 0:
        Log.i("TVPLAYER", "Video frame rendered");
        return;
      default:
        return;
    }
  }

  @Override
  public void onIsLoadingChanged(boolean flag) {
    switch (this.kind) {
    }
  }

  @Override
  public void onCues(List items) {
    switch (this.kind) {
    }
  }

  @Override
  public void onDeviceVolumeChanged(int value, boolean flag) {
    switch (this.kind) {
    }
  }

  @Override
  public void onPlayWhenReadyChanged(boolean playWhenReady, int reason) {
    switch (this.kind) {
      case 0: {
        PlayerActivity act = (PlayerActivity) this.target;
        // After the activity is torn down, the callback returns before it touches any view or the
        // saved state.
        if (act.destroyed) {
          return;
        }
        act.playWhenReady = playWhenReady;
        act.updatePlayPauseLabel();
        act.updateKeepScreenOn();
        // On pause, the stall watchdog is cancelled so it cannot fire while the user holds
        // playback. Progress is also saved, and a pending reconnect becomes a prompt to retry.
        if (!playWhenReady) {
          act.handler.removeCallbacks(act.stallWatchdog);
          act.hideControls();
          act.saveProgress();
          if (act.reconnecting) {
            act.errorText.setText("Playback is paused. Select Retry to continue.");
            act.showError();
          }
        } else if (act.player != null && act.player.getPlaybackState() == Player.STATE_BUFFERING) {
          PlayerActivity.scheduleProgress(act);
        }
        return;
      }
      case 1: {
        PlayerOverlay overlay = (PlayerOverlay) this.target;
        overlay.playing = playWhenReady;
        overlay.updatePlayPauseIcon();
        overlay.updateKeepScreenOn();
        if (!playWhenReady) {
          // The overlay follows the activity's pause path but does not hide controls or save
          // progress.
          overlay.removeCallbacks(overlay.stallAction);
          if (overlay.reconnecting) {
            overlay.showError("Playback is paused. Select Retry to continue.");
          }
        } else if (overlay.player != null && overlay.player.getPlaybackState() == Player.STATE_BUFFERING) {
          PlayerOverlay.scheduleStallCheck(overlay);
        }
        return;
      }
      default:
        return;
    }
  }

  @Override
  public void onVolumeChanged(float value) {
    switch (this.kind) {
    }
  }

  @Override
  public void onPlayerError(PlaybackException error) {
    switch (this.kind) {
      case 0: {
        PlayerActivity act = (PlayerActivity) this.target;
        if (act.destroyed) {
          return;
        }
        if (act.player == null) {
          return;
        }
        Log.w("TVPLAYER", "Playback error code=" + error.errorCode);
        if (act.player == null) {
          return;
        }
        // Position is captured and saved before the choice below, so both the retry path and the
        // error path keep the last known place.
        act.capturePosition();
        act.saveProgress();
        // shouldRetry chooses between the retry handler and a final error screen. Both paths show
        // the message built from the same URL and error.
        if (PlayerErrors.shouldRetry(act.streamUrl, error)) {
          act.handlePlaybackError(PlayerErrors.errorMessage(act.streamUrl, error));
        } else {
          act.errorText.setText(PlayerErrors.errorMessage(act.streamUrl, error));
          act.showError();
        }
        return;
      }
      case 1: {
        PlayerOverlay overlay = (PlayerOverlay) this.target;
        // Unlike kind 0, the overlay branch has no destroyed or null-player guard before it
        // handles the error.
        if (PlayerErrors.shouldRetry(overlay.url, error)) {
          overlay.handlePlaybackError(PlayerErrors.errorMessage(overlay.url, error));
        } else {
          overlay.showError(PlayerErrors.errorMessage(overlay.url, error));
        }
        return;
      }
      default:
        return;
    }
  }

  @Override
  public void onMediaMetadataChanged(MediaMetadata info) {
    switch (this.kind) {
    }
  }

  @Override
  public void onPositionDiscontinuity(int value) {
    switch (this.kind) {
    }
  }

  @Override
  public void onPlaybackStateChanged(int state) {
    switch (this.kind) {
      case 0: {
        PlayerActivity act = (PlayerActivity) this.target;
        Handler handler = act.handler;
        if (act.destroyed) {
          return;
        }
        if (act.player == null) {
          return;
        }
        // The end and an error leave playWhenReady as it was; the label follows the state.
        act.updatePlayPauseLabel();
        // Any state other than buffering cancels the stall watchdog. Buffering leaves it in place,
        // and the branch below schedules progress.
        if (state != Player.STATE_BUFFERING) {
          handler.removeCallbacks(act.stallWatchdog);
        }
        if (state == Player.STATE_BUFFERING) {
          // An HTTP stream with no network ends in an error at once. The early return skips
          // setLoading and the keep-screen-on update at the end. Other URLs skip this check.
          if (PlayerErrors.isHttpUrl(act.streamUrl) && NetworkClient.isOffline()) {
            act.errorText.setText("No network connection. Connect to Wi-Fi or mobile data and try again.");
            act.showError();
            return;
          }
          // The buffering text is set only on the first attempt. While retries is nonzero, the
          // status text is left as it is.
          if (act.retries == 0) {
            act.statusText.setText("Buffering\u2026");
          }
          act.setLoading(true);
          PlayerActivity.scheduleProgress(act);
        } else if (state == Player.STATE_READY) {
          act.playbackStarted = true;
          act.capturePosition();
          // A non-empty host is recorded as the active owner host and also copied into the
          // launching intent's HOST extra. An empty host changes neither.
          if (!act.host.isEmpty()) {
            act.serverConfig.setActiveOwnerHost(act.host);
            act.getIntent().putExtra("com.galtalix.player.HOST", act.host);
          }
          act.setLoading(false);
          View errorPanel = act.errorPanel;
          // The error panel may be null, so it is hidden only when it exists.
          if (errorPanel != null) {
            errorPanel.setVisibility(View.GONE);
          }
          act.showControls();
        } else if (state == Player.STATE_ENDED) {
          act.setLoading(false);
          // The end of a live stream goes through the retry handler. Other media save progress,
          // release the download queue and show the controller.
          if (act.isLiveStream()) {
            act.handlePlaybackError("The live stream ended. Retry or choose another channel.");
          } else {
            act.saveProgress();
            DownloadQueue queue = act.downloadQueue;
            if (queue != null) {
              queue.release(act);
            }
            act.playerView.showController();
            Runnable countdown = act.countdownTicker;
            // All conditions must hold. autoPlayStarted is set below and never cleared in this
            // class, so a given listener starts the countdown at most once. A missing
            // auto_play_next preference counts as enabled.
            if (!act.destroyed
                && act.playWhenReady
                && !act.autoPlayStarted
                && act.hasNextEpisode()
                && act.appSettings != null
                && act.appSettings.prefs.getBoolean("auto_play_next", true)) {
              act.autoPlayStarted = true;
              act.countdownActive = true;
              // The deadline is ten seconds ahead, matching the announcement: if elapsedRealtime
              // is 50000, countdownDeadline becomes 60000.
              act.countdownDeadline = SystemClock.elapsedRealtime() + 10000L;
              PlayerView playerView = act.playerView;
              if (playerView != null) {
                // Turning off auto-show keeps the player view from bringing its controller back
                // over the next-episode panel.
                playerView.setControllerAutoShow(false);
                act.playerView.hideController();
              }
              act.nextEpisodePanel.setVisibility(View.VISIBLE);
              act.nextEpisodePanel.requestFocus();
              act.nextEpisodePanel.announceForAccessibility("Next episode, " + act.nextItem.title + ". Starts in 10 seconds. Choose Play now or Cancel.");
              // The ticker is removed before posting, so only one copy of it is queued even if
              // this branch ran before.
              handler.removeCallbacks(countdown);
              handler.post(countdown);
            }
          }
        }
        // Reached by every state that did not return early, so keep-screen-on follows each
        // buffering, ready or ended change.
        act.updateKeepScreenOn();
        return;
      }
      case 1: {
        PlayerOverlay overlay = (PlayerOverlay) this.target;
        // The overlay does not check for destruction; only a null player stops it here.
        if (overlay.player == null) {
          return;
        }
        // The spinner is shown only while buffering and gone otherwise.
        overlay.spinner.setVisibility(state == Player.STATE_BUFFERING ? View.VISIBLE : View.GONE);
        if (state != Player.STATE_BUFFERING) {
          overlay.removeCallbacks(overlay.stallAction);
        }
        if (state == Player.STATE_BUFFERING) {
          // Going offline on an HTTP stream shows the error and returns before the stall check is
          // scheduled and before keep-screen-on is updated.
          if (PlayerErrors.isHttpUrl(overlay.url) && NetworkClient.isOffline()) {
            overlay.showError("No network connection. Connect to Wi-Fi or mobile data and try again.");
            return;
          }
          PlayerOverlay.scheduleStallCheck(overlay);
        } else if (state == Player.STATE_READY) {
          // Reaching ready clears any error shown earlier by hiding both the text and the retry
          // button.
          overlay.errorText.setVisibility(View.GONE);
          overlay.retryButton.setVisibility(View.GONE);
        } else if (state == Player.STATE_ENDED) {
          // The overlay treats every end of media as the end of a live stream and hands it to the
          // retry handler.
          overlay.handlePlaybackError("The live stream ended. Retry or choose another channel.");
        }
        overlay.updateKeepScreenOn();
        return;
      }
      default:
        return;
    }
  }

  @Override
  public void onTrackSelectionParametersChanged(TrackSelectionParameters info) {
    switch (this.kind) {
    }
  }

  @Override
  public void onSkipSilenceEnabledChanged(boolean flag) {
    switch (this.kind) {
    }
  }
}
