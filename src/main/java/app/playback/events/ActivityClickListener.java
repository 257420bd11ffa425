/*
 * Maps a click on a player-screen view to one activity action, chosen by the kind code given at
 * construction. Any kind outside 0 to 4 switches to the next channel.
 */
package app.playback.events;

import android.view.View;

import com.galtalix.player.PlayerActivity;

public final class ActivityClickListener implements View.OnClickListener {
    public final PlayerActivity activity;
    public final int kind;

    public ActivityClickListener(PlayerActivity activity, int kind) {
        this.kind = kind;
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        switch (this.kind) {
            case 0:
                this.activity.exitPlayer();
                break;
            case 1:
                this.activity.togglePlayPause();
                break;
            case 2:
                // Retry resets the retry count, requests playback, and restarts the host list
                // before hiding the error panel and calling startPlayback.
                this.activity.retries = 0;
                this.activity.playWhenReady = true;
                this.activity.knownHosts.clear();
                // An empty host adds nothing, so knownHosts stays empty for the new attempt.
                if (!this.activity.host.isEmpty()) {
                    this.activity.knownHosts.add(this.activity.host);
                }
                if (this.activity.errorPanel != null) {
                    this.activity.errorPanel.setVisibility(View.GONE);
                }
                this.activity.startPlayback();
                break;
            case 3:
                this.activity.playNextEpisode();
                break;
            case 4:
                this.activity.switchChannel(-1);
                break;
            default:
                this.activity.switchChannel(1);
                break;
        }
    }
}
