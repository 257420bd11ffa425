/*
 * Runs one player-screen action picked by an integer code fixed at construction, so one class can
 * be posted to the handler, used as an animation end action, or passed as a callback. Each run
 * reads the activity's public fields and calls its methods. Codes 5 and 3 work as a pair: 5 fades
 * the controls panel out and attaches a new code-3 instance that removes the panel from layout
 * once the fade ends. Any code outside 0 to 8, including a negative one, exits the player.
 */
package app.playback.events;

import android.view.View;

import androidx.media3.common.Player;

import app.ui.MotionUtils;

import com.galtalix.player.PlayerActivity;

public final class ActivityActionRunnable implements Runnable {
    /**
     * Chooses the switch branch. It is never checked, so a mistyped code silently exits the
     * player.
     */
    public final int action;
    public final PlayerActivity activity;

    public ActivityActionRunnable(PlayerActivity activity, int action) {
        this.action = action;
        this.activity = activity;
    }

    @Override
    public void run() {
        int action = this.action;
        PlayerActivity activity = this.activity;
        switch (action) {
            case 0:
                activity.onBackPressed();
                break;
            case 1:
                activity.playNextEpisode();
                break;
            case 2:
                activity.pausePlayback();
                // The controller is shown only if the player view exists, so a null view skips
                // that step without failing.
                if (activity.playerView != null) activity.playerView.showController();
                break;
            case 3:
                // The panel is removed from layout only if it is still fully transparent when this
                // runs. If its alpha was raised in the meantime, it stays visible.
                if (activity.controlsPanel != null && activity.controlsPanel.getAlpha() == 0f)
                    activity.controlsPanel.setVisibility(View.GONE);
                break;
            case 4:
                // Acts only while the activity is alive, playback is wanted and the player state
                // is still buffering. Otherwise this check does nothing.
                if (activity.destroyed || activity.player == null || !activity.playWhenReady || activity.player.getPlaybackState() != Player.STATE_BUFFERING)
                    break;
                // Progress is saved before the error is reported, for both HTTP streams and local
                // files.
                activity.saveProgress();
                // HTTP(S) streams go through handlePlaybackError. Local files get a fixed message
                // set directly and then showError.
                if (PlayerErrors.isHttpUrl(activity.streamUrl))
                    activity.handlePlaybackError("The stream stopped responding. Select Retry or choose another stream.");
                else {
                    activity.errorText.setText("This media file stopped responding. Retry or return to the library.");
                    activity.showError();
                }
                break;
            case 5:
                if (activity.controlsPanel == null) break;
                // While the panel has focus or the player is paused, hiding is pushed back
                // another 4500 ms.
                if (activity.controlsPanel.hasFocus() || (activity.player != null && activity.player.isPaused())) {
                    // This re-posts the activity's autoHideTask, not this instance, so the check
                    // repeats every 4500 ms until the panel has lost focus and playback is not
                    // paused.
                    activity.handler.postDelayed(activity.autoHideTask, 4500);
                    break;
                }
                // Cancelling first stops a running animation on the panel from competing with this
                // fade.
                activity.controlsPanel.animate().cancel();
                // With animations disabled the duration is 0, so the fade finishes at once and the
                // code-3 instance still runs to set GONE.
                activity.controlsPanel.animate().alpha(0f).setDuration(MotionUtils.animationsEnabled(activity) ? 180 : 0)
                        .withEndAction(new ActivityActionRunnable(activity, 3)).start();
                break;
            case 6:
                activity.switchChannel(-1);
                break;
            case 7:
                activity.switchChannel(1);
                break;
            case 8:
                activity.togglePlayPause();
                break;
            default:
                activity.exitPlayer();
                break;
        }
    }
}
